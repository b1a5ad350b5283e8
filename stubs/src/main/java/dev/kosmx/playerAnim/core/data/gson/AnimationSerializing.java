// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.core.data.gson;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import java.io.Reader;
import java.util.List;

public class AnimationSerializing {
    /** Reads an animation file's timing ("emote": beginTick, endTick, stopTick, isLoop, returnTick); moves are not kept. */
    public static List<KeyframeAnimation> deserializeAnimation(Reader reader) {
        JsonObject emote = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("emote");
        int begin = emote.has("beginTick") ? emote.get("beginTick").getAsInt() : 0;
        int end = emote.has("endTick") ? emote.get("endTick").getAsInt() : begin;
        int stop = emote.has("stopTick") ? emote.get("stopTick").getAsInt() : end;
        boolean loop = emote.has("isLoop") && emote.get("isLoop").getAsBoolean();
        int returnTo = emote.has("returnTick") ? emote.get("returnTick").getAsInt() : 0;
        return List.of(new KeyframeAnimation(begin, end, stop, loop, returnTo));
    }
}
