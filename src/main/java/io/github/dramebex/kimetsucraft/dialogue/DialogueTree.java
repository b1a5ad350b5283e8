/*
 * Record for one parsed dialogue: id, default start node, conditional starts and nodes by id.
 */
package io.github.dramebex.kimetsucraft.dialogue;

import java.util.List;
import java.util.Map;

public record DialogueTree(
        String id,
        String startNode,
        List<ConditionalStart> conditionalStarts,
        Map<String, DialogueNode> nodes
) {
}
