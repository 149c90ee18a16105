/*
 * Loads every map named in the shipped pak files through enterStage. It checks the spawned actors
 * against the map's object names and checks that every door pairs with a door on its target map.
 * It also makes each NPC on maps 5 to 7 speak, and drives a boss through its special move. The
 * tests run in name order on one game: a starts a new game, and b and c reuse it with the same
 * player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shipped maps through the game's own loader: their objects, their doors, the NPCs' talk, a boss's move. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapObjectsTest
{
    /** The names spawnEntity knows, with the kind each becomes. */
    static final Map<String, Integer> KINDS = new HashMap<>();
    static {
        // names and kinds are parallel arrays. enemy_fj and enemy_jb both become kind 2.
        String[] names = { "player", "boss_ssx", "boss_xh", "player_bz", "boss_cc", "boss_cr", "enemy_sb", "npc_zy", "npc_sq",
                "npc_zgl", "npc_zc", "npc_pt", "riverside", "enemy_fj", "donghua", "npc_hg", "ships", "boss_ch", "indicator",
                "enemy_jb", "save" };
        int[] kinds = { 0, 1, 6, 26, 8, 7, 3, 11, 9, 13, 12, 10, 17, 2, 28, 27, 29, 5, 23, 2, 44 };
        for (int i = 0; i < names.length; i++)
            KINDS.put(names[i], kinds[i]);
    }

    /**
     * Takes each line starting with "map map" and keeps the text after its first seven characters,
     * so "map map12" gives 12. The ids are joined with spaces and then split again. If no line
     * matches, the split yields one empty string and parseInt throws.
     */
    static int[] shippedMaps()
    {
        StringBuilder ids = new StringBuilder();
        for (String pak : new String[] { "/map0.pak", "/map1.pak" })
            for (String line : GameState.readLines(pak))
                if (line.startsWith("map map"))
                    ids.append(line.substring(7)).append(' ');
        String[] p = ids.toString().trim().split(" ");
        int[] out = new int[p.length];
        for (int i = 0; i < p.length; i++)
            out[i] = Integer.parseInt(p[i]);
        return out;
    }

    static void load(int map) throws Exception
    {
        GameManager.instance().enterStage((byte) map, (byte) -1);
        // Both conditions are needed: mode may still be 0 from the previous map before the load
        // begins.
        GameHarness.waitFor(() -> GameManager.instance().mode == 0 && GameUtil.currentMapId == map, 20000);
    }

    @Test
    public void a_everyShippedMapSpawnsWhatItListsAndEveryDoorLeadsToAnArrival() throws Exception
    {
        GameManager gm = GameHarness.toMainMenu(false);
        GameHarness.newGame();
        Set<String> met = new HashSet<>();
        Map<Integer, Set<Integer>> arrivals = new HashMap<>();
        Map<Integer, int[][]> doors = new HashMap<>();
        for (int map : shippedMaps()) {
            load(map);
            Map<Integer, Integer> wanted = new HashMap<>();
            // The camera lists the map's object names. Each name must be one KINDS knows, and each
            // one is tallied per kind.
            for (int i = 0; i < gm.camera.count(); i++) {
                assertTrue("map " + map + " names " + gm.camera.getName(i), KINDS.containsKey(gm.camera.getName(i)));
                met.add(gm.camera.getName(i));
                wanted.merge(KINDS.get(gm.camera.getName(i)), 1, Integer::sum);
            }
            Map<Integer, Integer> spawned = new HashMap<>();
            Set<Integer> actions = new HashSet<>();
            int[][] mapDoors = new int[SpriteManager.groups[7].length][];
            // Counts across all groups, since a kind may land in any group.
            for (int g = 0; g < SpriteManager.groups.length; g++)
                for (MenuItem m : SpriteManager.groups[g])
                    spawned.merge(m.kind, 1, Integer::sum);
            for (int i = 0; i < mapDoors.length; i++) {
                MenuItem door = SpriteManager.groups[7][i];
                // A door's actionState is collected as an arrival tag. A door elsewhere whose tag
                // names this map must find its tag among these.
                actions.add(door.actionState);
                mapDoors[i] = new int[] { door.target, door.tag };
            }
            for (Map.Entry<Integer, Integer> e : wanted.entrySet())
                assertTrue("map " + map + " spawns kind " + e.getKey(), spawned.getOrDefault(e.getKey(), 0) >= e.getValue());
            arrivals.put(map, actions);
            doors.put(map, mapDoors);
        }
        // Set equality: every name in KINDS must appear on at least one map.
        assertEquals("every object spawnEntity knows stands on a shipped map", KINDS.keySet(), met);
        for (Map.Entry<Integer, int[][]> e : doors.entrySet())
            for (int[] door : e.getValue()) {
                // Each door's target must be a shipped map loaded above, and that map must have a
                // door whose actionState equals this door's tag.
                assertTrue("map " + e.getKey() + " has a door to map " + door[0], arrivals.containsKey(door[0]));
                assertTrue("map " + door[0] + " has the arrival door " + door[1], arrivals.get(door[0]).contains(door[1]));
            }
    }

    @Test
    public void b_eachNpcSaysItsLine() throws Exception
    {
        GameManager gm = GameManager.instance();
        Set<Integer> heard = new HashSet<>();
        for (int map : new int[] { 5, 6, 7 }) {
            load(map);
            for (MenuItem npc : SpriteManager.groups[12].clone()) {
                // Puts the player 20 px left of the NPC at the same depth, then waits until the
                // game offers talk with this NPC.
                gm.player.x = npc.x - 20;
                gm.player.y = npc.y;
                GameHarness.waitFor(() -> GameManager.instance().canTalk && GameManager.instance().target == npc, 3000);
                GameHarness.press(GameHarness.FIRE);
                GameHarness.waitFor(() -> GameManager.instance().dialogShowing, 3000);
                assertEquals("the speaker", npc.kind, gm.dialogSpeaker);
                assertTrue(gm.dialogText.length() > 0);
                heard.add(npc.kind);
                // Moves the player 80 px away so the talk isn't offered again. waitClosingDialogs
                // then presses FIRE through every follow-up dialog until the script ends.
                gm.player.x = npc.x - 80;
                GameHarness.waitClosingDialogs(() -> GameManager.instance().currentScript == null && !GameManager.instance().dialogShowing, 20000);
            }
        }
        // Every NPC kind the test requires must have spoken on one of the three maps.
        for (int kind : new int[] { 9, 10, 11, 12, 13, 27 })
            assertTrue("kind " + kind + " spoke", heard.contains(kind));
    }

    /** The second time, another state replaces the cut-in in the frame it begins, as a free revive does. */
    @Test
    public void c_aBossSpecialMoveEndsAndTheBossFightsOnEvenWhenItsCutInIsReplaced() throws Exception
    {
        GameManager gm = GameManager.instance();
        load(2);
        MenuItem boss = null;
        for (MenuItem m : SpriteManager.groups[5])
            if (m.kind == 1)
                boss = m;
        final MenuItem b = boss;
        for (int round = 0; round < 2; round++) {
            // Sets the boss's special charge to 100 before each round, and the loop then waits for
            // the move.
            b.stats[gm.specialChargeSlot] = 100;
            boolean[] moved = new boolean[2];
            long end = System.currentTimeMillis() + 15000;
            while (!(moved[0] && moved[1]) && System.currentTimeMillis() < end) {
                // Every 5 ms the player is pinned 100 px left of the boss, at the same depth and
                // full health, so the fight goes on and the player doesn't die.
                gm.player.x = b.x - 100;
                gm.player.y = b.y;
                gm.currentHealth = gm.hpMax;
                // Only in round 1: if mode 4 appears before state 12 has been seen, setState(0)
                // replaces it in that same frame.
                if (gm.mode == 4 && !moved[0] && round == 1)
                    gm.setState((byte) 0);
                // moved[1] only counts state 8 after state 12 has been seen. This forces the move
                // to come before the attack.
                moved[0] |= b.actionState == 12;
                moved[1] |= moved[0] && b.actionState == 8;
                Thread.sleep(5);
            }
            assertTrue("the special move began", moved[0]);
            assertTrue("round " + round + ": the boss went on to its attack", moved[1]);
            // After the boss leaves state 8, it must be neither retreating nor leaving canFire
            // set.
            GameHarness.waitFor(() -> b.actionState != 8, 10000);
            assertFalse(gm.isBossRetreat);
            assertFalse(GameManager.canFire);
        }
    }
}
