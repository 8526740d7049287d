/*
 * Turns a subclass's command definitions into grammar text and maps recognized phrases to output
 * commands. buildRegex takes the grammar from a command file when file data names one, otherwise
 * from the label map plus the command array. In both cases it checks that every $label referenced
 * is defined, and throws UnInitializeException if one is not. Compiling the text happens
 * elsewhere; the result is stored back through setGrammar. getMappedCommand is applied to
 * committed recognition results to translate them through mapCommands.
 */
package com.elvivex.spearnative.speechType.commands.api;

import com.elvivex.spearnative.SpearLibrary;
import com.elvivex.spearnative.helper.FileHelper;
import com.elvivex.spearnative.helper.StringHelper;
import com.elvivex.spearnative.recognizer.Grammar;
import com.elvivex.spearnative.spear.api.UnInitializeException;
import com.elvivex.spearnative.speechType.commands.model.CommandsFileData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CommandList {
    private final static Logger logger = Logger.getLogger(CommandList.class.getSimpleName());
    /**
     * Null until a caller compiles buildRegex output and stores it here; CommandsSpeechType does
     * this in buildGrammar.
     */
    private Grammar grammar;

    public abstract String[] getCommandList();

    public abstract Map<String, String> mapCommands();    //Commands mapping

    public abstract CommandsFileData getCommandsFileData();

    /**
     * Keys are label names without the "$"; each value lists alternatives, and an element may hold
     * several joined by "|". The map may be null.
     */
    public abstract Map<String, String[]> getGrammarLabels();

    public void setGrammar(Grammar grammar) {
        this.grammar = grammar;
    }

    public Grammar getGrammar() {
        return grammar;
    }

    /**
     * Method used to build grammar regex
     *
     * @return grammar regex.
     * @throws UnInitializeException if grammar regex is not defined correctly
     */
    public String buildRegex() throws UnInitializeException {
        CommandsFileData commandsFileData = getCommandsFileData();
        String[] commands = getCommandList();

        // A non-empty file path takes precedence, so the command array and labels are ignored
        // whenever file data names a file.
        if (commandsFileData != null && commandsFileData.getCommandsFileNamePath() != null && !commandsFileData.getCommandsFileNamePath().isEmpty()) {
            List<String> commandsList = new ArrayList<>();
            // External paths are used as given. Otherwise the name is resolved inside the models
            // folder under the library's temp directory.
            if (commandsFileData.shouldLoadFileExternally()) {
                //Load command file from local system
                commandsList = FileHelper.getLinesFromFile(commandsFileData.getCommandsFileNamePath());
            } else {
                //Load command file from the models folder under the temp directory
                String folderPath = SpearLibrary.getTempDir().getAbsolutePath() + "/com.think-a-move.spear/models/";
                commandsList = FileHelper.getLinesFromFile(folderPath + commandsFileData.getCommandsFileNamePath());
            }
            return buildFileRegex(commandsList);

        } else if (hasCommands(commands)) {
            Map<String, String[]> labels = getGrammarLabels();
            // Label rules come first, then one rule of command alternatives. Example: labels
            // {color: ["red|blue"]} and commands ["pick $color"] give "[$color:
            // (red)|(blue)]\n(pick $color)".
            String grammarRule = buildLabelRegex(labels) + buildCommandsRegex(commands, labels);

            logger.log(Level.INFO, "Regex: " + grammarRule);

            return grammarRule;
        } else {
            throw new UnInitializeException("Please define valid commandList");
        }
    }

    /**
     * Collects label lines and command lines only to validate them. The returned text is every
     * line of commandsList in order, with nothing inserted between lines.
     */
    private String buildFileRegex(List<String> commandsList) throws UnInitializeException {
        Map<String, String[]> labels = new HashMap<>();
        List<String> commands = new ArrayList<>();

        for (String command : commandsList) {
            // Blank lines, lines starting with "#" and lines equal to a newline are left out of
            // validation.
            if (command.isEmpty() || command.startsWith("#") || command.equals("\n"))
                continue;

            // A label line must contain ":". Its name is the text before the first colon without
            // "[$", and its body is the text after it. Example: "[$color: (red)|(blue)]" stores
            // color -> "(red)|(blue)]".
            if (command.startsWith("[$")) {
                //Labels
                String[] keyValue = command.split(":");
                labels.put(keyValue[0].replace("[$", ""), new String[]{keyValue[1].trim()});
            } else {
                //commands
                commands.add(command);
            }
        }

        //Validate if labels inside grammar labels are available in defined labels list
        for (Map.Entry<String, String[]> label : labels.entrySet()) {
            // All labels are collected before any is validated, so a label body may refer to a
            // label defined on a later line.
            validateLabels(label.getValue()[0], labels);
        }

        //Validate if labels inside individual grammar commands are available in defined labels list
        for (String cmd : commands) {
            validateLabels(cmd, labels);
        }

        StringBuilder regexBuilder = new StringBuilder();

        for (String command : commandsList) {
            regexBuilder.append(command);
        }

        String grmRule = regexBuilder.toString();
        logger.log(Level.INFO, "File Regex: " + grmRule);

        return grmRule;
    }

    /**
     * Check if there are commands defined.
     *
     * @param commands commands list
     * @return true if commands are defined else false
     */
    private static boolean hasCommands(String[] commands) {
        // Only the first element is inspected; a null or empty array, or an empty first entry,
        // means no commands.
        return !(commands == null || commands.length <= 0 || StringHelper.isEmpty(commands[0]));

    }

    /**
     * Method used to map commands.
     *
     * @param command input command.
     * @return mapped command
     */
    public String getMappedCommand(String command) {
        Map<String, String> commandsMap;
        // Unmapped input comes back trimmed, not untouched.
        String commandPrepared = command.trim();

        // Lookup order is exact text, then lower case, then upper case, both in Locale.US.
        // Example: "Go Left " trimmed to "Go Left" misses a key "go left" exactly, then matches it
        // in lower case.
        if ((commandsMap = mapCommands()) != null) {
            // check for provided command
            if (commandsMap.containsKey(commandPrepared)) {
                return commandsMap.get(commandPrepared);
            }
            //Check for lowercase
            else if (commandsMap.containsKey(commandPrepared.toLowerCase(Locale.US))) {
                return commandsMap.get(commandPrepared.toLowerCase(Locale.US));
            }
            //Check for uppercase
            else if (commandsMap.containsKey(commandPrepared.toUpperCase(Locale.US))) {
                return commandsMap.get(commandPrepared.toUpperCase(Locale.US));
            }
        }
        // if mapping not available, return the original string
        return commandPrepared;
    }

    /**
     * Emits one "[$name: alternatives]" line per entry, in the map's iteration order. An entry
     * with an empty name or an empty first alternative aborts the whole build with
     * UnInitializeException; a null map yields an empty string.
     */
    private String buildLabelRegex(Map<String, String[]> labels) throws UnInitializeException {
        StringBuilder grammarRegex = new StringBuilder();

        if (labels != null) {
            for (Map.Entry<String, String[]> labelEntry : labels.entrySet()) {
                if (!StringHelper.isEmpty(labelEntry.getKey()) && hasCommands(labelEntry.getValue())) {
                    grammarRegex.append("[$");
                    grammarRegex.append(labelEntry.getKey());
                    grammarRegex.append(": ");
                    // Alternatives are validated against the full label map, so one label may use
                    // another.
                    String commandsRegex = buildCommandsRegex(labelEntry.getValue(), labels);
                    grammarRegex.append(commandsRegex);
                    grammarRegex.append("]");
                    grammarRegex.append("\n");
                } else {
                    throw new UnInitializeException("Label \"" + labelEntry.getKey() + "\"" + " or associated commands " +
                            Arrays.toString(labelEntry.getValue()) + " are not defined correctly");
                }
            }
        }
        return grammarRegex.toString();
    }

    /*
    Method used to combine the defined alternative values and forms a grammar regex
     */
    private String buildCommandsRegex(String[] commands, Map<String, String[]> labels) throws UnInitializeException {
        StringBuilder commandsRegex = new StringBuilder();

        for (String alternative : commands) {
            if (!StringHelper.isEmpty(alternative)) {
                if (alternative.contains("|")) {
                    String[] alternatives = alternative.split("\\|");
                    for (String candidate : alternatives) {
                        commandsRegex.append(buildAlternative(candidate, labels));
                    }
                } else {
                    commandsRegex.append(buildAlternative(alternative, labels));
                }
            }
        }

        // Removes the final "|" left by the last alternative, giving "(left)|(right)|(stop)".
        if (commandsRegex.length() > 0) {
            commandsRegex.setLength(commandsRegex.length() - 1);
        }

        return commandsRegex.toString();
    }

    private String buildAlternative(String alternative, Map<String, String[]> labels) throws UnInitializeException {
        StringBuilder entryToAdd = new StringBuilder();
        validateLabels(alternative, labels);
        // Text already starting with "(" and ending with ")" is kept as is, untrimmed. Anything
        // else is trimmed and wrapped, so "go home " becomes "(go home)".
        if (alternative.startsWith("(") && alternative.endsWith(")")) {
            entryToAdd.append(alternative);
        } else {
            entryToAdd.append("(").append(alternative.trim()).append(")");
        }
        entryToAdd.append("|");
        return entryToAdd.toString();
    }

    /*
    Method used to check that every $label used in a rule is defined in the given labels
    */
    private static boolean validateLabels(String rule, Map<String, String[]> labels) throws UnInitializeException {
        // A label reference is "$", a letter, then any letters, digits, apostrophes, hyphens or
        // underscores; "$room_2" yields "room_2".
        String regex = "\\$[A-Za-z][0-9A-Za-z'\\-_]*";

        Pattern pattern = Pattern.compile(regex);

        Matcher m = pattern.matcher(rule);
        // if an occurrence if a pattern was found in a given string...
        while (m.find()) {
            String curLabel = m.group().substring(1);
            // integer, real and digit never need a definition.
            if (!curLabel.equals("integer")
                    && !curLabel.equals("real")
                    && !curLabel.equals("digit")) { //we handle those labels by default
                // With a null label map no reference is rejected. The method either returns true
                // or throws.
                if (labels != null && !labels.containsKey(curLabel)) {
                    throw new UnInitializeException("Label " + curLabel + " is not defined in the grammar");
                }
            }
        }
        return true;
    }
}
