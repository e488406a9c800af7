package io.oblavio.smartbooks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;

import standin.GameSession;

/**
 * Plays each test in a game of its own: the game stand-in's session, driven by the same actions a player types.
 * The tests run in target/test-game, the game folder; each test gets a world of its own.
 */
public abstract class GameSessionTestBase {
    protected GameSession game;

    @BeforeEach
    void startGame(TestInfo info) throws IOException {
        // The world is named Class_method, e.g. EditorTest_newEditEndsTheRedoChain, so no two
        // tests share one.
        String world = getClass().getSimpleName() + "_" + info.getTestMethod().orElseThrow().getName();
        // The world saved by an earlier run of the same test would be loaded: it goes first.
        File save = new File("saves", world);
        if (save.exists()) {
            try (Stream<Path> files = Files.walk(save.toPath())) {
                // Reverse order deletes files before the directories holding them; File.delete
                // fails on a non-empty directory.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        game = new GameSession(new File("."), world, GameSession.DEFAULT_PLAYER,
                GameSession.DEFAULT_WIDTH, GameSession.DEFAULT_HEIGHT);
    }

    @AfterEach
    void quitGame() {
        // JUnit runs this even when the test fails, so every session is closed.
        game.close();
    }

    /** Does the actions in turn and returns all they printed, one line each. */
    protected String act(String... actions) {
        StringBuilder out = new StringBuilder();
        for (String action : actions) {
            List<String> lines = game.act(action);
            for (String line : lines) out.append(line).append('\n');
        }
        return out.toString();
    }

    /** A value in the held item's tag as `inv` shows it (a string without its quotes, a number with its suffix), or null. */
    protected String held(String key) {
        // With no held line, the empty string matches nothing and null comes back.
        String line = act("inv").lines().filter(l -> l.contains(" (held): ")).findFirst().orElse("");
        // The key must follow "{" or ",", so "id" does not match inside "book_id"; the value is a
        // quoted string or runs to the next "," or "}".
        Matcher m = Pattern.compile("[{,]" + key + ":(\"[^\"]*\"|[^,}]*)").matcher(line);
        // Quotes are stripped: title:"Travel Notes" gives Travel Notes, and signed:1b gives 1b.
        return m.find() ? m.group(1).replace("\"", "") : null;
    }
}
