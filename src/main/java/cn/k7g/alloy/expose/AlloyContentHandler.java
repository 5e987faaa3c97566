/*
 * Abstract base that turns objects into AES-encrypted, URL-safe Base64 strings and back.
 * Subclasses supply two keys and a login flag. getKey picks the owner key for logged-in users and
 * the anonymous key otherwise, then pads it to a valid AES length. encodeObject serializes to JSON
 * with the injected ObjectMapper and then encrypts. decodeObject reverses this and, for logged-in
 * users, retries with the anonymous key, so content encrypted while anonymous still decodes. The
 * static encode and decode methods do the cipher work alone.
 */
package cn.k7g.alloy.expose;

import cn.k7g.alloy.annotation.AlloyContent;
import cn.k7g.alloy.exception.AlloyContentDecodeException;
import cn.k7g.alloy.exception.AlloyContentEncodeException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class AlloyContentHandler {
    public static final String DEFAULT_BEAN_NAME = "alloyContentHandler";

    /**
     * Looks up the handler by the bean name given in the annotation, so each annotated site can
     * use a different subclass. A bean of another type fails the cast.
     */
    public static AlloyContentHandler newInstance(BeanFactory beanFactory, AlloyContent alloyContent) {
        return (AlloyContentHandler) beanFactory.getBean(alloyContent.value());
    }

    /**
     * 匿名者的 key
     *
     * @return key
     */
    public abstract byte[] anonymousOwnerKey();

    /**
     * 拥有者的 key (如果是登录用户，返回此key)
     *
     * @return key
     */
    public abstract byte[] ownerKey();

    /**
     * 是否登录
     *
     * @return true 登录 false 匿名
     */
    public abstract boolean isLogin();

    /**
     * Injected lazily, so the ObjectMapper is resolved on first use rather than when this bean is
     * created.
     */
    @Autowired
    @Lazy
    private ObjectMapper objectMapper;

    /**
     * 获取key
     *
     * @return key
     */
    public byte[] getKey() {
        return getKey(false);
    }

    /**
     * 获取key
     *
     * @param forceAnonymous 是否强制获取匿名密钥
     * @return key
     */
    public byte[] getKey(boolean forceAnonymous) {

        byte[] key;
        // Forcing the anonymous key is how decodeObject retries for a logged-in user.
        if (forceAnonymous || !isLogin()) {
            key = anonymousOwnerKey();
        } else {
            key = ownerKey();
        }

        // AES accepts 16, 24 or 32 byte keys. Exact sizes pass through, and shorter keys are
        // padded up to the next size: for example, a 20 byte key becomes 24 bytes ending in four
        // '0' characters. Keys longer than 32 bytes are rejected.
        if (key.length > 32) {
            throw new RuntimeException("alloy key 长度不能超过32");
        } else if (key.length == 16 || key.length == 24 || key.length == 32) {
            return key;
        } else if (key.length < 16) {
            return fill(key, 16);
        } else if (key.length < 24) {
            return fill(key, 24);
        } else {
            return fill(key, 32);
        }
    }

    /**
     * 用 '0' 填充密钥至指定长度
     *
     * @param key 原始密钥
     * @param len 填充长度
     * @return 填充后的密钥
     */
    public byte[] fill(byte[] key, int len) {
        // Copies the key, then fills the tail with the character '0' rather than zero bytes. len
        // must be at least key.length, or arraycopy throws.
        byte[] newKey = new byte[len];
        System.arraycopy(key, 0, newKey, 0, key.length);
        for (int i = key.length; i < newKey.length; i++) {
            newKey[i] = '0';
        }
        return newKey;
    }

    public static String decode(String value, byte[] key) throws AlloyContentDecodeException {

        // Every failure, whether malformed Base64, a wrong key or bad padding, is reported as the
        // same decode exception with the cause kept.
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decryptedBytes = cipher.doFinal(Base64.getUrlDecoder().decode(value));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AlloyContentDecodeException("无效的参数数据", e);
        }
    }

    public static String encode(String originContent, byte[] key) throws AlloyContentEncodeException {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptedBytes = cipher.doFinal(originContent.getBytes(StandardCharsets.UTF_8));
            // The URL-safe alphabet without '=' padding keeps the result usable in query
            // parameters. The Java URL decoder used in decode accepts the unpadded form.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(encryptedBytes);
        } catch (Exception e) {
            throw new AlloyContentEncodeException("加密失败", e);
        }
    }

    public <T> T decodeObject(String content, Class<T> dataType) throws AlloyContentDecodeException {
        try {
            String originContent;
            // The first attempt uses the key for the current login state. If it fails and the user
            // is logged in, a second attempt uses the anonymous key, and a second failure
            // propagates. Anonymous users get only one attempt.
            try {
                originContent = AlloyContentHandler.decode(content, getKey());
            } catch (Exception e) {
                if (isLogin()) {
                    originContent = AlloyContentHandler.decode(content, getKey(true));
                } else {
                    throw e;
                }
            }
            // JSON parse errors are wrapped as decode exceptions here; decryption errors are
            // already wrapped by decode.
            return objectMapper.readValue(originContent, dataType);
        } catch (JsonProcessingException e) {
            throw new AlloyContentDecodeException("JSON数据格式错误", e);
        }
    }

    public String encodeObject(Object object) throws AlloyContentEncodeException {
        try {
            // The JSON text is encrypted with the key for the current login state, so a logged-in
            // user's output decodes only with that owner key. Serialization failures become encode
            // exceptions.
            String originContent = objectMapper.writeValueAsString(object);
            return AlloyContentHandler.encode(originContent, getKey());
        } catch (JsonProcessingException e) {
            throw new AlloyContentEncodeException("数据无法转换为json格式", e);
        }
    }
}
