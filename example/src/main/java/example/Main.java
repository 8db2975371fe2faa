package example;

/**
 * A small program to step through with jVisualizer: it builds a few objects and an array, calls
 * methods that return values and prints a line.
 */
public class Main {

    static class Item {
        private final String name;
        private final int price;
        private final Integer count;

        Item(String name, int price, Integer count) {
            this.name = name;
            this.price = price;
            this.count = count;
        }

        int cost() {
            return price * count;
        }
    }

    public static void main(String[] args) {
        Item[] items = new Item[2];
        items[0] = new Item("apple", 30, 4);
        items[1] = new Item("bread", 250, 1);
        int total = sum(items);
        System.out.println("Total: " + total);
    }

    static int sum(Item[] items) {
        int total = 0;
        for (Item item : items) {
            total += item.cost();
        }
        return total;
    }
}
