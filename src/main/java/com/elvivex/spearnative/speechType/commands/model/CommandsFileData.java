package com.elvivex.spearnative.speechType.commands.model;

/**
 * Model for Commands file data
 */
public class CommandsFileData {

    /**
     * Complete path of the commands file
     */
    private String commandsFileNamePath;

    /**
     * If true commands file will be loaded from outside application sand box
     */
    private boolean shouldLoadFileExternally;

    /**
     * Creates new instance of <code>CommandsFileData</code>
     *
     * @param commandsFileNamePath     Complete path of the commands file
     * @param shouldLoadFileExternally If true commands file be loaded from outside application sand box
     */
    public CommandsFileData(String commandsFileNamePath, boolean shouldLoadFileExternally) {
        // Both values are stored as given, with no check, so a null or empty path is returned
        // unchanged by the getter.
        this.commandsFileNamePath = commandsFileNamePath;
        this.shouldLoadFileExternally = shouldLoadFileExternally;
    }

    /**
     * Returns the commands file path with name
     *
     * @return commandsFileNamePath
     */
    public String getCommandsFileNamePath() {
        return commandsFileNamePath;
    }

    /**
     * Checks whether the commands file should be load from outside sand box or not
     *
     * @return boolean
     */
    public boolean shouldLoadFileExternally() {
        // When false, the path is expected to be relative to the application sandbox rather than a
        // complete path.
        return shouldLoadFileExternally;
    }
}
