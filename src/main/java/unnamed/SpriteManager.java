package unnamed;

/**
 * The actors of the current map, kept in numbered groups: 1 map decorations and markers, 3 the
 * player's side, 4 flyers, 5 enemies, 6 shots, 7 doors, 9 marks, 10 triggers and storage points, 12
 * NPCs (all non-player actors on special levels).
 */
public final class SpriteManager
{
    /**
     * Thirteen groups, 0 to 12; each slot always holds an array, empty at the least.
     */
    public static MenuItem[][] groups = emptyGroups();

    static MenuItem[][] emptyGroups()
    {
        MenuItem[][] g = new MenuItem[13][];
        for (int i = 0; i < g.length; i++)
            g[i] = new MenuItem[0];
        return g;
    }

    /**
     * Builds a new array on every add, so an array taken from groups earlier does not change under
     * a loop.
     */
    public static void add(int group, MenuItem item)
    {
        MenuItem[] old = groups[group];
        MenuItem[] grown = new MenuItem[old.length + 1];
        System.arraycopy(old, 0, grown, 0, old.length);
        grown[old.length] = item;
        groups[group] = grown;
    }

    /** Takes the actor out of whichever group holds it. */
    public void remove(MenuItem item)
    {
        // Removes the first match only and stops; an actor in no group is ignored.
        for (int g = 0; g < groups.length; g++) {
            MenuItem[] old = groups[g];
            for (int i = 0; i < old.length; i++) {
                if (old[i] == item) {
                    MenuItem[] shrunk = new MenuItem[old.length - 1];
                    System.arraycopy(old, 0, shrunk, 0, i);
                    System.arraycopy(old, i + 1, shrunk, i, old.length - i - 1);
                    groups[g] = shrunk;
                    return;
                }
            }
        }
    }

    /**
     * Box 1 is the body, box 2 the attack reach in front of the actor. Actors more than a quarter of
     * a body height apart in depth (y) never collide.
     */
    public static boolean collides(MenuItem a, int boxA, MenuItem b, int boxB)
    {
        // Depth tolerance is a quarter of the taller height plus 4: heights 40 and 60 allow a gap
        // of 19.
        if (Math.abs(a.y - b.y) > Math.max(a.height(), b.height()) / 4 + 4)
            return false;
        int[] ra = box(a, boxA);
        int[] rb = box(b, boxB);
        return Geometry.intersects(ra[0], ra[1], ra[2], ra[3], rb[0], rb[1], rb[2], rb[3]);
    }

    static int[] box(MenuItem m, int box)
    {
        int w = m.width();
        int h = m.height();
        if (box == 2) {
            int reach = m.reach();
            // Facing 0 reaches right from x, any other facing reaches left; y is the actor's feet,
            // so boxes extend upward.
            int left = m.facing == 0 ? m.x : m.x - reach;
            return new int[] { left, m.y - h, reach, h };
        }
        // Body box centred on x.
        return new int[] { m.x - (w >> 1), m.y - h, w, h };
    }
}
