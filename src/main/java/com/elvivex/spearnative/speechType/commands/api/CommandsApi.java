/*
 * Commands-mode extension of SpeechType: compile a CommandList grammar, swap it into a running
 * engine, and reset pending commands.
 */
package com.elvivex.spearnative.speechType.commands.api;

import com.elvivex.spearnative.spear.api.UnInitializeException;
import com.elvivex.spearnative.speechType.SpeechType;

@Deprecated
public interface CommandsApi extends SpeechType {
    void setGrammar(CommandList commandList) throws UnInitializeException;

    void changeGrammar(CommandList commandList);

    void flushCommands();

}
