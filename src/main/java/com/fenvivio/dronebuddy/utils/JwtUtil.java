/*
 * encode builds a fresh token on each call. It stamps the current time as issued-at and an expiry
 * one hour later, puts the key id and a team-dot-service "id" into the header, and signs with
 * ES256. The private key comes from getPrivateKey, which creates it once per process and keeps it
 * in a static field.
 */
package com.fenvivio.dronebuddy.utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;

/**
 * WeatherKit developer token (ES256). Team, service and key ids are placeholders; a P-256 key made
 * at first use signs it.
 */
public class JwtUtil {
    private static final String TEAM_ID = "TEAM_ID_PLACEHOLDER";
    private static final String SERVICE_ID = "com.fenvivio.dronebuddy.weatherkit";
    private static final String KEY_ID = "KEY_ID_PLACEHOLDER";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; the product fits in an int before widening to long.
     */
    private static final long VALIDITY_MILLIS = 60 * 60 * 1000;

    private static ECPrivateKey privateKey;

    public static String encode() {
        long now = System.currentTimeMillis();
        return JWT.create()
                .withKeyId(KEY_ID)
                .withHeader(Collections.<String, Object>singletonMap("id", TEAM_ID + "." + SERVICE_ID))
                .withIssuer(TEAM_ID)
                .withIssuedAt(new Date(now))
                .withExpiresAt(new Date(now + VALIDITY_MILLIS))
                .withSubject(SERVICE_ID)
                .sign(Algorithm.ECDSA256(null, getPrivateKey()));
    }

    /**
     * synchronized so that concurrent first calls create a single key. The key lasts until the
     * process ends, and a new process makes a new one.
     */
    private static synchronized ECPrivateKey getPrivateKey() {
        if (privateKey == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                privateKey = (ECPrivateKey) generator.generateKeyPair().getPrivate();
            } catch (Exception e) {
                // A failure is rethrown unchecked, so encode throws IllegalStateException instead
                // of returning null.
                throw new IllegalStateException(e);
            }
        }
        return privateKey;
    }
}
