// Stand-in for an obfuscated Glide disk-cache strategy constant.
package b5;

public class j_2 {
    public static j_2 d = new j_2();
}
