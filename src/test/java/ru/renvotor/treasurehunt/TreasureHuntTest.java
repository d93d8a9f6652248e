/*
 * Drives TreasureHunt end to end through StandInServer: each test feeds text lines (commands,
 * joins, clicks, ticks, block edits) to server.run. It then asserts on the lines gathered in
 * server.out and on the files and blocks left behind. Chest positions come only from placed(),
 * which parses the placement log, and stop() followed by load() checks what survives a restart.
 */
package ru.renvotor.treasurehunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each job through the stand-in server, with the lines its console takes. */
class TreasureHuntTest {

    /**
     * Captures the signed block x, y and z from the placement line; only a world named world
     * matches.
     */
    private static final Pattern PLACED = Pattern.compile("Ставлю сундук в world (-?\\d+),(-?\\d+),(-?\\d+)");

    /**
     * JUnit makes a fresh directory for each test, so config.yml and scores.yml start absent every
     * time.
     */
    @TempDir
    File dir;
    StandInServer server;

    /**
     * Also called inside tests after server.stop(), to start again over the same directory so that
     * files written earlier are read back.
     */
    @BeforeEach
    void load() throws Exception {
        server = new StandInServer(dir);
        server.load(getClass().getClassLoader());
    }

    private void run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
    }

    private long count(String text) {
        // Matches fragments anywhere in a line, so a short word counts every line that contains
        // it.
        return server.out.stream().filter(line -> line.contains(text)).count();
    }

    private boolean saw(String text) {
        return count(text) > 0;
    }

    private void set(String key, Object value) {
        // Edits the loaded config in memory under event, so only commands run afterwards see the
        // value.
        server.plugin.getConfig().set("event." + key, value);
    }

    /**
     * Equal minimum and maximum fix the count, e.g. chests(2) asks for exactly two chests.
     */
    private void chests(int amount) {
        set("min-treasures", amount);
        set("max-treasures", amount);
    }

    /** The chests that the log says were placed. */
    private List<Location> placed() {
        List<Location> chests = new ArrayList<>();
        for (String line : server.out) {
            Matcher m = PLACED.matcher(line);
            if (m.find()) {
                // Each location is put in the first world. Lines are read in log order, so index 0
                // is the first chest logged.
                chests.add(new Location(Bukkit.getWorlds().get(0), Integer.parseInt(m.group(1)),
                        Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
            }
        }
        return chests;
    }

    private void click(String player, Location l) {
        run("click " + player + " " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ());
    }

    private String inventory(String player) {
        // Clearing first leaves only the inv output in the result, but it also drops earlier lines
        // that later saw() calls would need.
        server.out.clear();
        run("inv " + player);
        return String.join("\n", server.out);
    }

    @Test
    void enableWritesConfigOnlyWhenAbsentAndDisableLogs() throws Exception {
        assertTrue(saw("[TreasureHunt] TreasureHunt включен."));
        Path config = dir.toPath().resolve("plugins/TreasureHunt/config.yml");
        assertTrue(Files.readString(config).contains("radius-from-spawn: 250"));
        // After this overwrite and a restart the file must come back unchanged, so enabling writes
        // defaults only when config.yml is absent.
        Files.writeString(config, "event:\n  world: ''\n");
        server.stop();
        assertTrue(saw("[TreasureHunt] TreasureHunt выключен."));
        load();
        assertEquals("event:\n  world: ''\n", Files.readString(config));
    }

    @Test
    void startPlacesFilledChestsApartAndReportsShortfall() {
        set("min-treasures", 3);
        set("max-treasures", 4);
        set("min-distance-between-chests", 30);
        run("treasurehunt start");
        List<Location> chests = placed();
        assertTrue(chests.size() >= 3 && chests.size() <= 4);
        assertTrue(saw("[broadcast] [Сокровища] Охота за сокровищами началась! Спрятано сундуков: " + chests.size() + ", время: 15 мин."));
        run("tick 1");
        Location spawn = Bukkit.getWorlds().get(0).getSpawnLocation();
        for (Location a : chests) {
            assertEquals(65, a.getBlockY());
            // 251 squared allows one block beyond the default radius-from-spawn of 250 written to
            // config.yml.
            assertTrue(a.distanceSquared(spawn) <= 251 * 251);
            for (Location b : chests) {
                // a == b skips each chest paired with itself at distance 0; every other pair must
                // be 30 or more apart.
                assertTrue(a == b || a.distanceSquared(b) >= 30 * 30);
            }
            Chest chest = (Chest) a.getBlock().getState();
            assertTrue(((TreasureHuntPlugin) server.plugin).getTreasureManager().isTreasureChest(chest));
            assertTrue(Arrays.stream(chest.getBlockInventory().getContents()).anyMatch(Objects::nonNull));
        }

        run("treasurehunt stop");
        chests(3);
        set("min-distance-between-chests", 1000);
        // Inside a 250 radius no two points can be 1000 apart, so only one of the three requested
        // chests fits and 2 are reported missing.
        run("treasurehunt start");
        // The comma keeps 1 from also matching counts such as 10 or 12.
        assertTrue(saw("Спрятано сундуков: 1,"));
        assertTrue(saw("[broadcast] [Сокровища] Не нашлось места ещё для 2 сундуков."));
    }

    @Test
    void startRefusals() {
        run("join bob", "bob treasurehunt start");
        assertTrue(saw("[bob] [Сокровища] У вас нет прав на эту команду."));
        run("treasurehunt start", "treasurehunt start", "treasurehunt stop");
        assertTrue(saw("[console] [Сокровища] Ивент уже идёт."));

        server.plugin.getConfig().set("event.world", "nether");
        run("treasurehunt start");
        assertTrue(saw("[console] Указанный мир не найден."));

        server.plugin.getConfig().set("event.world", "world");
        set("radius-from-spawn", 1);
        // Water over x and z from -1 to 1 at y 64, together with radius 1, is expected to leave no
        // safe place.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                run("setblock " + x + " 64 " + z + " WATER");
            }
        }
        run("treasurehunt start");
        assertTrue(saw("[console] Не удалось найти безопасные места для сундуков."));
        // Only the first start in this test succeeded, so a single началась line shows that the
        // refused starts announced nothing.
        assertEquals(1, count("началась"));
    }

    @Test
    void clickingTheLastTreasureDropsLootAndEndsTheEvent() {
        chests(1);
        // The chest made by setblock and the ground block at 0 64 0 are not treasure chests, so
        // these clicks announce no find.
        run("join alex", "treasurehunt start", "tick 1", "setblock 3 65 3 CHEST", "click alex 3 65 3", "click alex 0 64 0");
        assertFalse(saw("нашёл"));
        Location chest = placed().get(0);
        click("alex", chest);
        assertEquals(Material.AIR, chest.getBlock().getType());
        assertTrue(saw("[world] drop "));
        assertTrue(saw("[world] sound ENTITY_PLAYER_LEVELUP"));
        assertTrue(saw("[broadcast] [Сокровища] alex нашёл сокровище и получает 10 очков!"));
        // With one chest, the find ends the event at once and names alex with the default 10
        // points per chest.
        assertTrue(saw("[broadcast] [Сокровища] Победитель: alex (10 очков)!"));
        run("tick 60", "treasurehunt stop");
        assertTrue(saw("[world] particles END_ROD"));
        assertTrue(saw("[console] [Сокровища] Сейчас ивент не проводится."));
    }

    @Test
    void hintGivesDirectionDistanceAndCooldown() {
        chests(1);
        run("join alex", "join bob", "treasurehunt hint", "alex treasurehunt hint", "treasurehunt start");
        assertTrue(saw("[console] Эту команду может использовать только игрок."));
        assertTrue(saw("[alex] [Сокровища] Сейчас ивент не проводится."));
        Location chest = placed().get(0);
        // alex stands 10 blocks south (z plus 10), so the hint points north (С) at 10 blocks. bob
        // is 5 west and 5 north, so his hint points south-east (ЮВ) at sqrt(50), about 7.07, shown
        // as 7.
        run("tp alex " + chest.getBlockX() + " 65 " + (chest.getBlockZ() + 10),
                "tp bob " + (chest.getBlockX() - 5) + " 65 " + (chest.getBlockZ() - 5),
                "alex treasurehunt hint", "alex treasurehunt hint", "bob treasurehunt hint");
        assertTrue(saw("[alex] [Сокровища] Ближайший сундук: С, примерно 10 блоков."));
        // alex's second hint hits the cooldown while bob's first still answers, so the cooldown is
        // kept per player.
        assertTrue(saw("[alex] [Сокровища] Следующая подсказка через 20 сек."));
        assertTrue(saw("[bob] [Сокровища] Ближайший сундук: ЮВ, примерно 7 блоков."));
    }

    @Test
    void timerWarnsThenEndsWithChestsRemoved() {
        chests(1);
        set("duration-seconds", 70);
        // At Minecraft's 20 ticks a second, 200 ticks is 10 s of the 70 s event, leaving 60 s,
        // shown as 1 мин.
        run("treasurehunt start", "tick 200");
        assertTrue(saw("[broadcast] [Сокровища] До конца охоты: 1 мин."));
        run("tick 1000");
        // At 1200 ticks (60 s) two under-a-minute warnings have gone out, but the end at 70 s
        // (1400 ticks) has not come yet.
        assertEquals(2, count("До конца охоты: <1 мин."));
        assertFalse(saw("Время вышло"));
        run("tick 200");
        assertTrue(saw("[broadcast] [Сокровища] Время вышло! Найдено сундуков: 0 из 1."));
        assertTrue(saw("[broadcast] [Сокровища] Никто не нашёл ни одного сокровища."));
        assertEquals(Material.AIR, placed().get(0).getBlock().getType());
    }

    @Test
    void stopRemovesChestsAndNamesTheWinner() {
        run("treasurehunt stop");
        assertTrue(saw("[console] [Сокровища] Сейчас ивент не проводится."));
        chests(2);
        run("join alex", "treasurehunt start", "tick 1");
        click("alex", placed().get(0));
        run("treasurehunt stop");
        assertTrue(saw("[broadcast] [Сокровища] Ивент остановлен."));
        assertTrue(saw("[broadcast] [Сокровища] Победитель: alex (10 очков)!"));
        assertEquals(Material.AIR, placed().get(1).getBlock().getType());
    }

    @Test
    void topListsAllTimeScoresAlsoAfterRestart() throws Exception {
        run("treasurehunt top");
        assertTrue(saw("[console] [Сокровища] Пока никто не нашёл ни одного сокровища."));
        chests(3);
        run("join alex", "join bob", "treasurehunt start", "tick 1");
        List<Location> chests = placed();
        // bob finds one chest and alex two, giving 10 and 20 points at the default 10 per chest.
        click("bob", chests.get(0));
        click("alex", chests.get(1));
        click("alex", chests.get(2));
        // The restart proves the scores were saved to scores.yml and loaded back, not only kept in
        // memory.
        server.stop();
        load();
        server.out.clear();
        run("join bob", "bob treasurehunt top");
        assertEquals(List.of("[bob] [Сокровища] Лучшие охотники за сокровищами:",
                "[bob] [Сокровища] 1. alex - 20 очков", "[bob] [Сокровища] 2. bob - 10 очков"), server.out);
    }

    @Test
    void reloadRereadsConfigFromDisk() throws Exception {
        run("join bob", "bob treasurehunt reload");
        assertTrue(saw("[bob] [Сокровища] У вас нет прав на эту команду."));
        Files.writeString(dir.toPath().resolve("plugins/TreasureHunt/config.yml"), "messages:\n  reloaded: Готово\n");
        run("treasurehunt reload");
        assertTrue(saw("[console] Готово"));
    }

    @Test
    void setupStepsWithinLimitsAndKeepsMinAtMostMax() {
        run("join alex op", "treasurehunt setup", "alex treasurehunt setup");
        assertTrue(saw("[console] Эту команду может использовать только игрок."));
        assertEquals(10, inventory("alex").lines().count());
        // A left click adds 1 min and a shift-left adds 5 min, taking the default 15 to 21.
        run("gui alex 10 left", "gui alex 10 shift-left");
        assertTrue(inventory("alex").contains("10 CLOCK x1 Длительность ивента [Текущее значение: 21 мин"));
        for (int i = 0; i < 5; i++) {
            run("gui alex 10 shift-right", "gui alex 12 left");
        }
        run("gui alex 12 left", "gui alex 13 right", "gui alex 13 right", "gui alex 40 left");
        String menu = inventory("alex");
        assertTrue(menu.contains("Длительность ивента [Текущее значение: 1 мин"));
        assertTrue(menu.contains("Минимум сундуков [Текущее значение: 9"));
        assertTrue(menu.contains("Максимум сундуков [Текущее значение: 9"));
        assertFalse(saw("takes"));
    }

    @Test
    void setupSavesLaunchesResetsAndDropsEditsOnClose() throws Exception {
        chests(2);
        run("join alex op", "alex treasurehunt setup", "gui alex 14 left", "gui alex 24 left");
        assertTrue(inventory("alex").contains("Очков за сундук [Текущее значение: 10"));
        run("gui alex 14 left", "close alex", "alex treasurehunt setup");
        assertTrue(inventory("alex").contains("Очков за сундук [Текущее значение: 10"));

        // Raising the minimum above the configured maximum of 2 pulls the maximum up too, and slot
        // 20 saves both as 3.
        run("gui alex 12 left", "gui alex 20 left");
        String saved = Files.readString(dir.toPath().resolve("plugins/TreasureHunt/config.yml"));
        assertTrue(saved.contains("min-treasures: 3") && saved.contains("max-treasures: 3"));
        // Launching uses the menu's values: the duration cut to 10 min after the save is used,
        // together with the 3 chests saved before.
        run("gui alex 10 shift-right", "gui alex 22 left", "tick 1");
        assertTrue(saw("Спрятано сундуков: 3, время: 10 мин."));
        assertThrows(IllegalStateException.class, () -> run("inv alex"), "launch closes the menu");
    }

    @Test
    void tabCompletesTheFirstArgument() {
        // For alex, s keeps start, stop and setup in that order. The console, typing a second
        // argument after top, gets an empty list.
        run("join alex", "tab alex treasurehunt s", "tab console treasurehunt top ");
        assertTrue(saw("[alex] [start, stop, setup]"));
        assertTrue(saw("[console] []"));
    }

    @Test
    void disableEndsTheEventSilentlyAndSavesScores() throws Exception {
        chests(2);
        run("join alex", "treasurehunt start", "tick 1");
        List<Location> chests = placed();
        click("alex", chests.get(0));
        server.out.clear();
        server.stop();
        // Disabling ends the running event without a broadcast, yet still removes the unfound
        // chest and writes alex's score to scores.yml.
        assertFalse(server.out.stream().anyMatch(line -> line.startsWith("[broadcast]")));
        assertEquals(Material.AIR, chests.get(1).getBlock().getType());
        assertTrue(Files.readString(dir.toPath().resolve("plugins/TreasureHunt/scores.yml")).contains("name: alex"));
    }

    @Test
    void unknownOrMissingArgument() {
        run("treasurehunt", "treasurehunt dance");
        assertEquals(2, count("[console] [Сокровища] Команды: /treasurehunt <start|stop|hint|top|reload|setup>"));
    }
}
