// Stand-in for the Twitter kit's scribe executor type, which no registry serves:
// a_2.initTwitterCore only passes it on.
package b.a.a.a.a.b;

public class n {
}
