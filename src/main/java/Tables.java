/**
 * Fills constant lookup tables at construction. grid is filled as 12x5 from 60 literals in
 * row-major order. One 12-value array fills both pairs and pairsAlt, each 2x3: idx is not reset
 * between the two loops, so the first six values go to pairs and the last six to pairsAlt.
 * transitions is 5x5x3, filled from 75 literals in layer, entry, part order. The 42-, 6- and
 * 5-element arrays start zeroed and ready starts false, so changing any table size requires
 * matching literal counts.
 */
public final class Tables {
    public boolean ready;
    public int mask;
    public int[] levels;
    public int total;
    public int picked;
    public int[] weights;
    public int target;
    public int[] codes;
    public int[][][] transitions;
    public int[] lengths;
    public int[] ranks;
    public int[] holds = new int[42];
    public int[][] pairsAlt = new int[2][3];
    public int source;
    public int[] offsets;
    public int[] sizes;
    public int[][] pairs = new int[2][3];
    public int[] slots;
    public Context context;
    public int[][] grid;
    public boolean[][] flags;

    public Tables() {
        super();
        this.codes = new int[42];
        this.lengths = new int[6];
        this.ranks = new int[5];
        this.transitions = new int[5][5][3];
        this.slots = new int[6];
        this.grid = new int[12][5];
        this.sizes = new int[42];
        this.flags = new boolean[42][10];
        this.levels = new int[42];
        this.weights = new int[42];
        this.offsets = new int[42];
        this.ready = false;
        int idx = 0;
        int[] gridData = new int[]{100, 45, 8, 9, 5, 71, 3, 3, 33, 77, 67, 85, 49, 86, 49, 68, 46, 63, 63, 76, 100, 27, 5, 77, 6, 7, 39, 77, 38, 100, 18, 83, 60, 36, 82, 17, 86, 19, 100, 3, 31, 3, 29, 62, 62, 13, 13, 44, 44, 100, 2, 57, 2, 2, 2, 90, 11, 61, 19, 13};
        int row = 0;
        while (row < 12) {
            int col = 0;
            while (col < 5) {
                this.grid[row][col] = gridData[idx++];
                ++col;
            }
            ++row;
        }
        idx = 0;
        int[] pairData = new int[]{41, 57, 65, 25, 22, 37, 58, 42, 34, 74, 44, 29};
        row = 0;
        while (row < 2) {
            int col = 0;
            while (col < 3) {
                this.pairs[row][col] = pairData[idx++];
                ++col;
            }
            ++row;
        }
        row = 0;
        while (row < 2) {
            int col = 0;
            while (col < 3) {
                this.pairsAlt[row][col] = pairData[idx++];
                ++col;
            }
            ++row;
        }
        int pos = 0;
        int[] transitionData = new int[]{2, 1, 0, 5, 6, 0, 10, 11, 0, 16, 0, 0, 18, 19, 0, 1, 3, 0, 6, 5, 0, 12, 13, 0, 16, 0, 0, 18, 19, 0, 3, 4, 0, 7, 9, 0, 11, 12, 0, 17, 0, 0, 19, 20, 0, 2, 4, 0, 5, 7, 0, 10, 12, 0, 17, 0, 0, 19, 20, 0, 4, 1, 0, 7, 8, 0, 15, 14, 0, 16, 17, 0, 19, 20, 0};
        int layer = 0;
        while (layer < 5) {
            int entry = 0;
            while (entry < 5) {
                int part = 0;
                while (part < 3) {
                    this.transitions[layer][entry][part] = transitionData[pos++];
                    ++part;
                }
                ++entry;
            }
            ++layer;
        }
    }
}
