// Stand-in of the server: the host program. It loads the plug-in jar, enables it, runs 20 ticks a second
// and reads console lines:
//   /command args            the console runs a command
//   NAME /command args       player NAME (who joins on first use) runs a command
//   NAME swap                NAME presses the swap-hands key while sneaking
//   NAME hit OTHER           NAME hits OTHER in melee
//   NAME click SLOT [right] [shift]   NAME clicks a slot of the screen they have open
//   tick N                   waits N ticks before the next line
//   NAME quit                NAME leaves
//   stop                     disables the plug-in and ends (so does the end of input)
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class Host {
    private Host() {
    }

    public static void main(String[] args) throws Exception {
        File jar = new File(args.length > 0 ? args[0] : "target/abilities-1.0.0.jar");
        File serverDir = new File(args.length > 1 ? args[1] : "run");
        StandInServer server = new StandInServer(System.out::println);
        server.load(jar, serverDir);
        server.enable();

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
                // the end of input stops the server below
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long resumeAt = 0;
        while (true) {
            long started = System.nanoTime();
            server.tick(1);
            while (server.getCurrentTick() >= resumeAt && !lines.isEmpty()) {
                String line = lines.poll().trim();
                if (line.equals("stop")) {
                    server.stop();
                    return;
                }
                try {
                    resumeAt = run(server, line);
                } catch (RuntimeException e) {
                    System.out.println("? " + line + " (" + e.getMessage() + ")");
                }
            }
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - started) / 1_000_000));
        }
    }

    /** Runs one console line; returns the tick before which no further line runs. */
    private static long run(StandInServer server, String line) {
        if (line.isEmpty()) return 0;
        if (line.startsWith("/")) {
            server.dispatch(server.console(), line);
            return 0;
        }
        List<String> w = List.of(line.split("\\s+"));
        if (w.get(0).equals("tick")) return server.getCurrentTick() + Long.parseLong(w.get(1));
        PlayerImpl player = server.player(w.get(0));
        String rest = line.substring(w.get(0).length()).trim();
        if (rest.startsWith("/")) {
            server.dispatch(player, rest);
        } else if (w.size() > 1) {
            switch (w.get(1)) {
                case "swap" -> player.swapHands();
                case "hit" -> {
                    PlayerImpl other = server.player(w.get(2));
                    player.attack(other);
                    System.out.printf("%s has %.1f health%n", other.getName(), other.getHealth());
                }
                case "click" -> player.click(Integer.parseInt(w.get(2)), w.contains("right"), w.contains("shift"));
                case "quit" -> server.quit(player);
                default -> System.out.println("? " + line);
            }
        }
        return 0;
    }
}
