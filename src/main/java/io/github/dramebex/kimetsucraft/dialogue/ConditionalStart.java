/*
 * Pairs a list of dialogue conditions with the name of a node.
 */
package io.github.dramebex.kimetsucraft.dialogue;

import io.github.dramebex.kimetsucraft.dialogue.condition.DialogueCondition;

import java.util.List;

public record ConditionalStart(List<DialogueCondition> conditions, String node) {
}
