/*
 * One choice in a dialogue node: label text, target node name, and the condition and action lists
 * attached to it.
 */
package io.github.dramebex.kimetsucraft.dialogue;

import io.github.dramebex.kimetsucraft.dialogue.action.DialogueAction;
import io.github.dramebex.kimetsucraft.dialogue.condition.DialogueCondition;

import java.util.List;

public record DialogueOption(
        String text,
        String nextNode,
        List<DialogueCondition> conditions,
        List<DialogueAction> actions
) {
}
