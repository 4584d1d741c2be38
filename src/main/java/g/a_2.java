/*
 * Holds only int constants, shared by name with any class that uses or implements this interface;
 * every field is implicitly public, static and final, written or not. Being compile-time
 * constants, their values are copied into the code that reads them, so a changed value takes
 * effect there only after that code is recompiled.
 */
package g;

public interface a_2 {
    /**
     * Several names share a value: A and C are both 1, B and D both 2, so a switch over these
     * names cannot list both of a pair as separate cases.
     */
    public static final int A = 1;
    public static final int B = 2;
    public static final int C = 1;
    public static final int D = 2;
    public static final int E = 3;
    public static final int F = 0;
    public static final int G = 1;
    public static final int H = 2;
    public static final int I = 0;
    public static final int J = 1;
    /**
     * K to O run 2000 to 2004, and a0 to d0 repeat 2001 to 2004 under other names.
     */
    public static final int K = 2000;
    public static final int L = 2001;
    public static final int M = 2002;
    public static final int N = 2003;
    public static final int O = 2004;
    public static final int P = 1;
    public static final int Q = 2;
    public static final int R = 3;
    public static final int S = 4;
    public static final int T = 5;
    public static final int U = 1;
    public static final int V = 2;
    public static final int W = 3;
    public static final int X = 11;
    public static final int Y = 12;
    public static final int Z = 13;
    public static final int a = 1;
    public static final int a0 = 2001;
    public static final int b = 2;
    public static final int b0 = 2002;
    public static final int c = 3;
    public static final int c0 = 2003;
    public static final int d = 4;
    public static final int d0 = 2004;
    public static final int e = 100;
    public static final int e0 = 2100;
    public static final int f = 200;
    public static final int f0 = 2200;
    public static final int g = 0;
    public static final int g0 = 2201;
    public static final int h = 101;
    public static final int h0 = 2202;
    public static final int i = 102;
    public static final int i0 = 2203;
    public static final int j = 103;
    public static final int j0 = 2204;
    public static final int k = 104;
    public static final int k0 = 2205;
    public static final int l = 105;
    /**
     * l0 is the only negative value here.
     */
    public static final int l0 = -1;
    public static final int m = 106;
    public static final int n = 107;
    public static final int o = 108;
    public static final int p = 109;
    public static final int q = 110;
    public static final int r = 111;
    public static final int s = 112;
    public static final int t = 113;
    public static final int u = 114;
    public static final int v = 115;
    public static final int w = 280;
    public static final int x = 281;
    public static final int y = 282;
    public static final int z = 0;
}
