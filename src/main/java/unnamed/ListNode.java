package unnamed;

/**
 * An entry of one of the item tables (list key 1 the skill tiers, 2 the armours, 3 the herbs),
 * whose numbers come from /items.txt, and a node of an IntLinkedList.
 */
public final class ListNode
{
    private static String[] itemLines;

    public int value;
    public ListNode next;
    /** The entry's numbers: 3 is the attack or health bonus, 4 the defence bonus. */
    public int[] stats = new int[5];

    public ListNode(int value)
    {
        this.value = value;
    }

    /** The entry "listKey index v0 v1 v2 v3 v4" of /items.txt. */
    public ListNode(byte listKey, byte index)
    {
        // /items.txt is read once and kept for every later entry.
        if (itemLines == null)
            itemLines = GameState.readLines("/items.txt");
        for (int i = 0; i < itemLines.length; i++) {
            String[] p = MenuItem.split(itemLines[i]);
            // Keys are compared as text, so "01" does not match index 1. When no line matches,
            // every stat stays 0.
            if (p.length >= 7 && p[0].equals(String.valueOf(listKey)) && p[1].equals(String.valueOf(index))) {
                for (int k = 0; k < 5; k++)
                    stats[k] = Integer.parseInt(p[k + 2]);
                return;
            }
        }
    }
}
