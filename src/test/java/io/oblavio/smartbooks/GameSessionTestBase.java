package io.oblavio.smartbooks;

import java.io.File;
import java.util.List;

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
    void startGame(TestInfo info) {
        String world = getClass().getSimpleName() + "_" + info.getTestMethod().orElseThrow().getName();
        game = new GameSession(new File("."), world, GameSession.DEFAULT_PLAYER,
                GameSession.DEFAULT_WIDTH, GameSession.DEFAULT_HEIGHT);
    }

    @AfterEach
    void quitGame() {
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
}
