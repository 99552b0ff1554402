// Stand-in for a Minecraft server (Bukkit/Paper) with Citizens and ProtocolLib in it: it loads the plug-in
// from the plugin.yml on its classpath as a server does (onLoad, then onEnable; onDisable at shutdown), makes
// flat worlds and online players, runs the scheduler and Citizens' navigation on each tick, hands events to
// listeners and dispatches the command lines that players or the console type. It keeps every log line.
package standin;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.citizensnpcs.api.CitizensAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    /** Print log lines and the messages players receive as they come. */
    public static volatile boolean echo;

    public final List<String> log = new CopyOnWriteArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            String line = "[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage()
                    + (record.getThrown() == null ? "" : " " + record.getThrown());
            log.add(line);
            if (echo) {
                System.out.println(line);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private final Logger logger = newLogger("Server");
    private final StandInCitizens citizens = new StandInCitizens();
    private final List<Player> onlinePlayers = new CopyOnWriteArrayList<>();
    private final List<RegisteredHandler> handlers = new CopyOnWriteArrayList<>();
    private final Map<Integer, ScheduledTask> tasks = new ConcurrentSkipListMap<>();
    private int lastTaskId;
    private long currentTick;
    private boolean stopped;
    private JavaPlugin plugin;

    public final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            logger.info(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** Starts a server with Citizens and ProtocolLib, and loads and enables the plug-in of the plugin.yml on the classpath. */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        CitizensAPI.setNPCRegistry(server.citizens);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        PluginDescriptionFile description;
        try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(stream);
        }
        server.plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getConstructor().newInstance();
        server.plugin.init(description, server.newLogger(description.getName()));
        server.plugin.onLoad();
        server.plugin.onEnable();
        return server;
    }

    private Logger newLogger(String name) {
        Logger newLogger = new Logger(name, null) {
        };
        newLogger.addHandler(logHandler);
        return newLogger;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public StandInWorld createWorld(String name, int groundHeight) {
        return new StandInWorld(name, groundHeight);
    }

    public StandInPlayer join(String name, boolean op, Location location) {
        // Joining fires no PlayerJoinEvent, where a server calls one for each player who joins.
        StandInPlayer player = new StandInPlayer(name, location, true, op);
        ((StandInWorld) location.getWorld()).add(player);
        onlinePlayers.add(player);
        return player;
    }

    /** Runs a command line ("/aitest create 1 Bob Steve") as the sender typed it; false for an unknown command. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.strip().replaceFirst("^/", "").split(" +");
        // Only the exact name from plugin.yml is found; aliases declared there are not, unlike on
        // a server.
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** One server tick: the due scheduled tasks, then a navigation step for each NPC. */
    public void tick() {
        currentTick++;
        for (Integer id : new ArrayList<>(tasks.keySet())) {
            ScheduledTask task = tasks.get(id);
            if (task == null || task.nextTick > currentTick) {
                continue;
            }
            // A period of 0 runs once here; Bukkit turns a period of 0 into 1 and repeats the task
            // every tick.
            if (task.period > 0) {
                task.nextTick += task.period;
            } else {
                cancelTask(id);
            }
            try {
                task.run.run();
            } catch (RuntimeException exception) {
                logger.log(Level.WARNING, "Task #" + id + " generated an exception", exception);
            }
        }
        citizens.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Disables the plug-in and lets its loggers go; once only. */
    public void shutdown() {
        if (stopped) {
            return;
        }
        stopped = true;
        plugin.onDisable();
        tasks.clear();
        handlers.clear();
        plugin.getLogger().removeHandler(logHandler);
        logger.removeHandler(logHandler);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // The live list is returned; a server hands out an unmodifiable view.
        return onlinePlayers;
    }

    @Override
    public int broadcastMessage(String message) {
        onlinePlayers.forEach(player -> player.sendMessage(message));
        logger.info(message);
        return onlinePlayers.size();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are scanned, where Bukkit also takes the listener class's own
        // non-public handlers; EventPriority and ignoreCancelled are not read, so callEvent runs
        // handlers in registration order alone.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new RegisteredHandler(listener, method));
            }
        }
    }

    /** An exception in a handler is logged, and the other handlers still get the event. */
    @Override
    public void callEvent(Event event) {
        for (RegisteredHandler handler : handlers) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException exception) {
                    logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.listener.getClass().getSimpleName(), exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin owner, Runnable task, long delay) {
        return scheduleSyncRepeatingTask(owner, task, delay, -1);
    }

    @Override
    public synchronized int scheduleSyncRepeatingTask(Plugin owner, Runnable task, long delay, long period) {
        int id = ++lastTaskId;
        tasks.put(id, new ScheduledTask(task, currentTick + Math.max(1, delay), period));
        return id;
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    private record RegisteredHandler(Listener listener, Method method) {
    }

    private static final class ScheduledTask {
        private final Runnable run;
        private long nextTick;
        private final long period;

        private ScheduledTask(Runnable run, long nextTick, long period) {
            this.run = run;
            this.nextTick = nextTick;
            this.period = period;
        }
    }
}
