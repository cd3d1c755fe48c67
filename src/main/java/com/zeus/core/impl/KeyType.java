/*
 * Each constant carries the key string that crypt turns into an AES key.
 */
package com.zeus.core.impl;

/**
 * Keys of the SDK's storage encoding (see ZeusSDK.encryption / decryption).
 */
public enum KeyType {
    TYPE_A("zeus4remoteconf!");

    final String key;

    KeyType(String key) {
        this.key = key;
    }
}
