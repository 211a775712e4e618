// Stand-in for a Twitter kit core type, which no registry serves: a_2.initTwitterCore only passes
// it on.
package com.twitter.sdk.android.core;

public class d {
}
