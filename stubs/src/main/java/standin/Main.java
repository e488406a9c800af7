// The game stand-in's start (not the real game): the command line. It starts a GameSession in the game folder and feeds
// it the player's actions, one a line, from a file or from standard input, printing what the player sees.
//
//   standin.Main [--gameDir <dir>] [--username <name>] [--width <w>] [--height <h>] [<actions file>]
//
// The game works in its game folder (default run/), as the real client does: the mod writes config/smartbooks/...
// relative to the working directory. Started elsewhere, Main starts itself again with the game folder as working
// directory.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Main {
    public static void main(String[] args) throws Exception {
        String gameDirName = "run";
        String username = GameSession.DEFAULT_PLAYER;
        int width = GameSession.DEFAULT_WIDTH;
        int height = GameSession.DEFAULT_HEIGHT;
        String actionsFile = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDirName = value(args, ++i);
                case "--username" -> username = value(args, ++i);
                case "--width" -> width = Integer.parseInt(value(args, ++i));
                case "--height" -> height = Integer.parseInt(value(args, ++i));
                default -> {
                    // Unknown options stop the run here with exit code 2, whereas the real client
                    // accepts and ignores unrecognised options.
                    if (args[i].startsWith("--") || actionsFile != null) usage("Unknown argument: " + args[i]);
                    actionsFile = args[i];
                }
            }
        }

        File gameDir = new File(gameDirName).getAbsoluteFile();
        Files.createDirectories(gameDir.toPath());
        gameDir = gameDir.getCanonicalFile();
        File workingDir = new File(System.getProperty("user.dir")).getCanonicalFile();
        if (!gameDir.equals(workingDir)) {
            List<String> again = new ArrayList<>(List.of("--gameDir", gameDir.getPath(), "--username", username,
                    "--width", Integer.toString(width), "--height", Integer.toString(height)));
            if (actionsFile != null) again.add(new File(actionsFile).getAbsolutePath());
            System.exit(startIn(gameDir, again));
        }

        System.out.println("Game folder: " + gameDir.getPath());
        GameSession session = new GameSession(gameDir, GameSession.DEFAULT_WORLD, username, width, height);
        print(session.getStartOutput());
        try (BufferedReader in = actionsFile != null
                ? Files.newBufferedReader(Path.of(actionsFile), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while (!session.isClosed() && (line = in.readLine()) != null) {
                print(session.act(line));
            }
        }
        // The end of the input quits, saving the world.
        if (!session.isClosed()) print(session.act("quit"));
        System.exit(0);
    }

    /** Runs this class again in a new process working in gameDir, with the same Java, options and classpath. */
    private static int startIn(File gameDir, List<String> args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        List<String> classpath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classpath.add(new File(entry).getAbsolutePath());
        }
        command.add("-cp");
        command.add(String.join(File.pathSeparator, classpath));
        command.add(Main.class.getName());
        command.addAll(args);
        return new ProcessBuilder(command).directory(gameDir).inheritIO().start().waitFor();
    }

    private static void print(List<String> lines) {
        for (String line : lines) System.out.println(line);
        System.out.flush();
    }

    private static String value(String[] args, int i) {
        if (i >= args.length) usage("Missing value for " + args[i - 1]);
        return args[i];
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("Usage: standin.Main [--gameDir <dir>] [--username <name>] [--width <w>] [--height <h>] [<actions file>]");
        System.exit(2);
    }
}
