// The start of the stand-in server, in place of a Minecraft server: it loads the plug-in, makes a flat world
// with one online op player, "Admin", on its ground, and runs 20 ticks a second. Each line of standard input
// is a command line that Admin types; log lines and Admin's messages are printed. At the end of input the
// plug-in is disabled and the server stops.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Location;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer.echo = true;
        StandInServer server = StandInServer.start();
        StandInWorld world = server.createWorld("world", 64);
        StandInPlayer admin = server.join("Admin", true, new Location(world, 0.5, 65, 0.5));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        AtomicBoolean endOfInput = new AtomicBoolean();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            endOfInput.set(true);
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            boolean ended = endOfInput.get();
            for (String line; (line = lines.poll()) != null; ) {
                if (!line.isBlank()) {
                    System.out.println("> " + line);
                    server.dispatch(admin, line);
                }
            }
            if (ended) {
                break;
            }
            server.tick();
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000));
        }
        server.shutdown();
    }
}
