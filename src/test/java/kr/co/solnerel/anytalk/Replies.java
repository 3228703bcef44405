/*
 * Test helper: collects a channel's answers; notImplemented and errors are kept as markers.
 */
package kr.co.solnerel.anytalk;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelReply;

public final class Replies implements ChannelReply {
    public final List<Object> values = new ArrayList<>();

    @Override
    public void success(Object result) {
        values.add(result);
    }

    @Override
    public void error(String code, String message, Object details) {
        values.add("error " + code);
    }

    @Override
    public void notImplemented() {
        values.add("notImplemented");
    }
}
