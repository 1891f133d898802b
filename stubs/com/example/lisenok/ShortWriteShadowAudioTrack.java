/*
 * Forwards 16-bit writes as little-endian bytes to the byte write, returning samples written or a
 * negative error.
 */
package com.example.lisenok;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for a device's audio output: Robolectric's ShadowAudioTrack takes byte writes only, so
 * 16-bit writes pass their samples on as little-endian bytes, which reach ShadowAudioTrack's audio
 * data listeners as a device would play them. Applied to every run by robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ShortWriteShadowAudioTrack extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(data, offset, size);
        int written = native_write_byte(bytes.array(), 0, size * 2, format, blocking);
        return written < 0 ? written : written / 2;
    }
}
