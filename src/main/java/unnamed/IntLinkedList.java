/*
 * Copies the values of a singly linked chain, in order from head, into an int array; a null head
 * gives an empty array. size() walks the whole chain again at every loop test.
 */
package unnamed;

public final class IntLinkedList {

    public ListNode head;

    public final int[] toArray() {
        final int[] array = new int[this.size()];
        ListNode currentNode = this.head;
        for (int i = 0; i < this.size(); ++i) {
            array[i] = currentNode.value;
            currentNode = currentNode.next;
        }
        return array;
    }

    private int size() {
        return (this.head == null) ? 0 : this.count(this.head);
    }

    private int count(ListNode head) {
        ListNode next = head.next;
        int n = 1;
        while (next != null) {
            next = next.next;
            ++n;
        }
        return n;
    }
}
