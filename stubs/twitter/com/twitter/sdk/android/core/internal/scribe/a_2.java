// Stand-in for the Twitter kit's scribe client, which no registry serves: it keeps what
// a_2.initTwitterCore hands it.
package com.twitter.sdk.android.core.internal.scribe;

import b.a.a.a.a.b.n;

import com.twitter.sdk.android.core.d;
import com.twitter.sdk.android.core.f;
import com.twitter.sdk.android.core.g;
import com.twitter.sdk.android.core.l;
import com.twitter.sdk.android.core.m;

public class a_2 {
    public final m config;
    public final String kitName;
    public final g<? extends f<l>> sessionManager;
    public final d client;
    public final n executor;

    public a_2(m config, String kitName, g<? extends f<l>> sessionManager, d client, n executor) {
        this.config = config;
        this.kitName = kitName;
        this.sessionManager = sessionManager;
        this.client = client;
        this.executor = executor;
    }
}
