/*
 * Minimal handler that always reports an anonymous user, so getKey only ever returns the fixed 16
 * byte anonymous key. Because of that, ownerKey returning null is never reached through getKey.
 */
package cn.k7g.alloy.ioc;

import cn.k7g.alloy.expose.AlloyContentHandler;

import java.nio.charset.StandardCharsets;

public class DefaultAlloyContentHandler extends AlloyContentHandler {
    public static final DefaultAlloyContentHandler INSTANCE = new DefaultAlloyContentHandler();
    @Override
    public byte[] anonymousOwnerKey() {
        return "1234567890123456".getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] ownerKey() {
        return null;
    }

    @Override
    public boolean isLogin() {
        return false;
    }
}
