/*
 * Groups int constants into families told apart by suffix: plain letters, and letters followed by
 * 0, 1 or 2. Values repeat across and within families, and some are single-bit masks meant to be
 * combined with | and tested with &, so a value alone does not say which name produced it. As
 * compile-time constants, they are inlined into the code that reads them, which must be recompiled
 * after a change.
 */
package g;

public interface c_2 {
    /**
     * A to H are single-bit values (4 through 1024, skipping 128), so any set of them can be ORed
     * into one int and each tested with (value & X) != 0.
     */
    public static final int A = 4;
    public static final int A0 = 114;
    public static final int A1 = 27;
    public static final int B = 8;
    public static final int B0 = 115;
    public static final int B1 = 28;
    public static final int C = 16;
    public static final int C0 = 116;
    public static final int C1 = 29;
    public static final int D = 32;
    public static final int D0 = 117;
    public static final int D1 = 41;
    public static final int E = 64;
    public static final int E0 = 118;
    public static final int E1 = 42;
    public static final int F = 256;
    public static final int F0 = 119;
    public static final int F1 = 43;
    public static final int G = 512;
    public static final int G0 = 120;
    public static final int G1 = 44;
    public static final int H = 1024;
    public static final int H0 = 121;
    /**
     * H1 repeats G1's 44; likewise M1 repeats L1's 48.
     */
    public static final int H1 = 44;
    public static final int I = -2147483648;
    public static final int I0 = 122;
    public static final int I1 = 45;
    public static final int J = 268435456;
    public static final int J0 = 123;
    public static final int J1 = 46;
    public static final int K = 0;
    /**
     * K0 and M0 are both 131, and L0 and N0 are both 132, so those names cannot be told apart once
     * stored.
     */
    public static final int K0 = 131;
    public static final int K1 = 47;
    /**
     * L, M, N and O are the single bits 1, 2, 4 and 8; R to V repeat that pattern up to 16.
     */
    public static final int L = 1;
    public static final int L0 = 132;
    public static final int L1 = 48;
    public static final int M = 2;
    public static final int M0 = 131;
    public static final int M1 = 48;
    public static final int N = 4;
    public static final int N0 = 132;
    public static final int N1 = 49;
    public static final int O = 8;
    public static final int O0 = 133;
    public static final int O1 = 50;
    public static final int P = 0;
    public static final int P0 = 134;
    public static final int P1 = 51;
    public static final int Q = 1;
    public static final int Q0 = 201;
    public static final int Q1 = 52;
    public static final int R = 1;
    public static final int R0 = 202;
    public static final int R1 = 1001;
    public static final int S = 2;
    public static final int S0 = 501;
    public static final int S1 = 60;
    public static final int T = 4;
    /**
     * T0 to W0 are negative; U0, V0 and W0 equal f0, g0 and h0, and T0 equals i0.
     */
    public static final int T0 = -11;
    public static final int T1 = 61;
    public static final int U = 8;
    public static final int U0 = -1;
    public static final int U1 = 62;
    public static final int V = 16;
    public static final int V0 = -2;
    public static final int V1 = 63;
    public static final int W = 1;
    public static final int W0 = -3;
    public static final int W1 = 64;
    public static final int X = 2;
    public static final int X0 = 1;
    public static final int X1 = 65;
    public static final int Y = 3;
    public static final int Y0 = 2;
    public static final int Y1 = 201;
    public static final int Z = 4;
    public static final int Z0 = 3;
    public static final int Z1 = 202;

    public static final int a = 1;
    public static final int a0 = 1;
    public static final int a1 = 1;
    public static final int a2 = 203;
    public static final int b = 2;
    public static final int b0 = 2;
    /**
     * b1 to d1 are 256 plus 1, 2 and 3, while e1 and f1 are the single bits 4096 and 8192.
     */
    public static final int b1 = 257;
    public static final int b2 = 204;
    public static final int c = 4;
    public static final int c0 = 3;
    public static final int c1 = 258;
    public static final int c2 = 205;
    /**
     * Since a, b and c are 1, 2 and 4, the values of d, e and f (3, 5 and 6) equal a|b, a|c and
     * b|c.
     */
    public static final int d = 3;
    public static final int d0 = 4;
    public static final int d1 = 259;
    public static final int d2 = 206;
    public static final int e = 5;
    public static final int e0 = 100;
    public static final int e1 = 4096;
    public static final int e2 = 207;
    public static final int f = 6;
    public static final int f0 = -1;
    public static final int f1 = 8192;
    public static final int f2 = 208;
    /**
     * g, h and i each have bit 15 (32768) set, plus 3, 5 and 6 respectively.
     */
    public static final int g = 32771;
    public static final int g0 = -2;
    public static final int g1 = 1;
    public static final int g2 = 209;
    public static final int h = 32773;
    public static final int h0 = -3;
    public static final int h1 = 2;
    public static final int h2 = 210;
    public static final int i = 32774;
    public static final int i0 = -11;
    public static final int i1 = 11;
    public static final int i2 = 211;
    public static final int j = 1;
    public static final int j0 = -12;
    public static final int j1 = 12;
    public static final int j2 = 212;
    public static final int k = 998;
    public static final int k0 = -13;
    public static final int k1 = 1;
    public static final int k2 = 213;
    public static final int l = 10;
    public static final int l0 = 101;
    public static final int l1 = 2;
    public static final int l2 = 214;
    public static final int m = 11;
    public static final int m0 = 102;
    public static final int m1 = 4;
    public static final int m2 = 215;
    /**
     * n and o are both 997, and k and p both 998; likewise n0 and o0 share 103, and p0 and q0
     * share 104.
     */
    public static final int n = 997;
    public static final int n0 = 103;
    public static final int n1 = 8;
    public static final int n2 = 216;
    public static final int o = 997;
    public static final int o0 = 103;
    public static final int o1 = 0;
    public static final int p = 998;
    public static final int p0 = 104;
    public static final int p1 = 1;
    public static final int q = 999;
    public static final int q0 = 104;
    public static final int q1 = 2;
    public static final int r = 1;
    public static final int r0 = 105;
    public static final int r1 = 3;
    public static final int s = 2;
    public static final int s0 = 106;
    public static final int s1 = 11;
    public static final int t = 3;
    public static final int t0 = 107;
    public static final int t1 = 12;
    /**
     * u to x count 1 to 4 and y, z count 1 and 2, the same small values as r, s and t; only the
     * name shows which family a value came from.
     */
    public static final int u = 1;
    public static final int u0 = 108;
    public static final int u1 = 21;
    public static final int v = 2;
    public static final int v0 = 109;
    public static final int v1 = 22;
    public static final int w = 3;
    public static final int w0 = 110;
    public static final int w1 = 23;
    public static final int x = 4;
    public static final int x0 = 111;
    public static final int x1 = 24;
    public static final int y = 1;
    public static final int y0 = 112;
    public static final int y1 = 25;
    public static final int z = 2;
    public static final int z0 = 113;
    public static final int z1 = 26;
}
