package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fighting: the player's attacks through the real frame update, the damage rules, the stat tables. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
    @Test
    public void a_attacksLowerAnEnemysHealthUntilItDiesAndIsRemoved() throws Exception
    {
        GameManager gm = GameHarness.toMainMenu(false);
        GameHarness.newGame();
        MenuItem enemy = null;
        for (int i = 0; i < SpriteManager.groups[5].length; i++)
            if (SpriteManager.groups[5][i].kind == 3)
                enemy = SpriteManager.groups[5][i];
        final MenuItem target = enemy;
        int health = target.stats[GameManager.statHp];
        int experience = gm.playerExp;
        boolean[] knockedDown = { false };
        long end = System.currentTimeMillis() + 30000;
        while (contains(target) && System.currentTimeMillis() < end) {
            if (target.stats[GameManager.statHp] > 0) {
                gm.player.x = target.x - 30;
                gm.player.y = target.y;
                gm.player.facing = 0;
            }
            GameHarness.press(GameHarness.FIRE);
            knockedDown[0] |= target.actionState == 5;
            assertTrue("health only goes down", target.stats[GameManager.statHp] <= health);
            health = target.stats[GameManager.statHp];
        }
        assertFalse("removed after dying", contains(target));
        assertTrue(health <= 0);
        assertEquals("its experience is gained once", experience + target.stats[gm.statExp], gm.playerExp);
    }

    private static boolean contains(MenuItem m)
    {
        for (int i = 0; i < SpriteManager.groups[5].length; i++)
            if (SpriteManager.groups[5][i] == m)
                return true;
        return false;
    }

    /** Calls one of GameManager's private methods that take an actor. */
    static Object call(GameManager gm, String name, Object arg) throws Exception
    {
        Method m = GameManager.class.getDeclaredMethod(name, MenuItem.class);
        m.setAccessible(true);
        return m.invoke(gm, arg);
    }

    @Test
    public void b_damageToThePlayerIsClampedAndNoneWhileFrozen() throws Exception
    {
        GameManager gm = GameManager.instance();
        MenuItem weak = MenuItem.create(3, 0, 0, (byte) 2);
        weak.stats[gm.statAttack] = 0;
        gm.currentHealth = 100;
        gm.frozen = false;
        call(gm, "damagePlayer", weak);
        assertEquals("a weak attacker never heals", 100, gm.currentHealth);
        MenuItem strong = MenuItem.create(3, 0, 0, (byte) 2);
        strong.stats[gm.statAttack] = 500;
        call(gm, "damagePlayer", strong);
        assertEquals("health stops at zero", 0, gm.currentHealth);
        gm.currentHealth = 100;
        gm.frozen = true;
        call(gm, "damagePlayer", strong);
        assertEquals(100, gm.currentHealth);
        gm.frozen = false;
    }

    @Test
    public void c_aKillCountsOnce() throws Exception
    {
        GameManager gm = GameManager.instance();
        MenuItem victim = MenuItem.create(3, 0, 0, (byte) 2);
        victim.stats[GameManager.statHp] = 1;
        victim.stats[gm.statExp] = 7;
        int experience = gm.playerExp;
        call(gm, "damageTarget", victim);
        assertTrue(victim.flags[gm.stateDead]);
        call(gm, "damageTarget", victim);
        assertEquals(experience + 7, gm.playerExp);
    }

    @Test
    public void d_statTablesScaleWithTierAndCopyThePlayerForKind27() throws Exception
    {
        GameManager gm = GameManager.instance();
        gm.difficultyLevel = 3;
        MenuItem soldier = MenuItem.create(2, 0, 0, (byte) 2);
        soldier.setAction(8, 0);
        call(gm, "initStats", soldier);
        assertEquals("depth 8 is the second variant", 1, soldier.variant);
        assertEquals(15 + 25 * 2, soldier.stats[gm.attackSlot]);
        assertEquals(500 + 350 * 2, soldier.stats[GameManager.IDX_HP_MAX]);
        assertEquals(soldier.stats[GameManager.IDX_HP_MAX], soldier.stats[GameManager.IDX_HP]);
        assertEquals("endTile / 10", (10 + 20 * 2) / 10, soldier.stats[gm.slotBuff]);
        MenuItem ally = MenuItem.create(27, 0, 0, (byte) 2);
        call(gm, "initStats", ally);
        assertEquals(gm.playerAttack, ally.stats[gm.attackSlot]);
        assertEquals(gm.hpMax, ally.stats[GameManager.IDX_HP_MAX]);
    }

    @Test
    public void e_theOutpostsSoldiersFallWithTheLastOfItsBossesOnly() throws Exception
    {
        GameManager gm = GameManager.instance();
        MapObjectsTest.load(9);
        MenuItem soldier = null;
        java.util.List<MenuItem> bosses = new java.util.ArrayList<>();
        for (MenuItem m : SpriteManager.groups[5])
            if (m.kind == 3)
                soldier = m;
            else
                bosses.add(m);
        assertEquals(3, bosses.size());
        for (int i = bosses.size() - 1; i >= 0; i--) {
            assertTrue("a boss still stands", soldier.stats[GameManager.statHp] > 0);
            bosses.get(i).stats[GameManager.statHp] = 0;
            call(gm, "damageTarget", bosses.get(i));
        }
        assertEquals(0, soldier.stats[GameManager.statHp]);
    }

    @Test
    public void f_aBossKeepsItsFacingThroughItsMoveAndASoldierTurns() throws Exception
    {
        Method face = GameManager.class.getDeclaredMethod("faceTowards", MenuItem.class, MenuItem.class);
        face.setAccessible(true);
        MenuItem player = MenuItem.create(0, 100, 0, (byte) 2);
        for (int kind : new int[] { 1, 2 }) {
            MenuItem m = MenuItem.create(kind, 0, 0, (byte) 2);
            m.setAction(8, 0);
            m.facing = 1;
            face.invoke(null, m, player);
            assertEquals("kind " + kind, kind == 1 ? 1 : 0, m.facing);
        }
    }
}
