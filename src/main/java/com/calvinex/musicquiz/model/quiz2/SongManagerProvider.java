/*
 * Function0 that SongManager's lazy delegate invokes on the first getInstance call; it returns the
 * single SongManager held by Holder.
 */
package com.calvinex.musicquiz.model.quiz2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SongManagerProvider extends Lambda implements Function0 {
    public static final SongManagerProvider INSTANCE = new SongManagerProvider();

    @Override
    public Object invoke() {
        return create();
    }

    public final SongManager create() {
        return SongManager.Holder.INSTANCE.getInstance();
    }

    SongManagerProvider() {
        super(0);
    }
}
