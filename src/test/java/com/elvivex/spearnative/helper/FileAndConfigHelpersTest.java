/*
 * Exercises the file and config helpers on files written into a JUnit temporary folder: reading
 * and rewriting configs, resolving paths inside a package folder, searching and reading files,
 * copying classpath resources and the SDK storage paths.
 */
package com.elvivex.spearnative.helper;

import com.elvivex.spearnative.recognizer.util.RecognizerUtils;
import com.elvivex.spearnative.recognizer.util.SampleRate;
import com.elvivex.spearnative.storage.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FileAndConfigHelpersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Parent folders are created first so nested names such as pkg/models/m.bin work. Each line is
     * written in UTF-8 and followed by a line separator.
     */
    private File write(String name, String... lines) throws IOException {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file;
    }

    private static List<String> lines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", RecognizerUtils.md5("abc"));
    }

    @Test
    public void readConfigTakesDashedLinesWithoutComments() throws IOException {
        // Only lines starting with -- count. A trailing # comment is cut and the value is trimmed.
        // A repeated key keeps its last value, so --a ends as 4, and plain=3 is dropped.
        File config = write("a.config", "# comment", "--a=1 # one", "--b= two ", "plain=3", "--a=4");
        Map<String, String> expected = new HashMap<>();
        expected.put("--a", "4");
        expected.put("--b", "two");
        assertEquals(expected, RecognizerUtils.readConfig(config.getPath()));

        // A missing config fails with FileNotFoundException rather than giving an empty map.
        try {
            RecognizerUtils.readConfig(new File(folder.getRoot(), "missing").getPath());
            fail("a missing config was read");
        } catch (FileNotFoundException expectedError) {
        }
    }

    @Test
    public void replaceLineInFileRewritesOnlyMatchingLines() throws IOException {
        File config = write("b.config", "--model=data/m.bin", "--other=database", "# data");
        // Only lines containing =data are rewritten, and in those every data becomes /pkg. So
        // --other=database turns into --other=/pkgbase, while # data is left alone.
        RecognizerUtils.replaceLineInFile(config.getPath(), "=data", "data", "/pkg");
        assertEquals(Arrays.asList("--model=/pkg/m.bin", "--other=/pkgbase", "# data"), lines(config));
    }

    @Test
    public void resolveConfigPathsFindsFilesByNameAndFollowsConfFiles() throws IOException {
        File model = write("pkg/models/m.bin", "");
        File words = write("pkg/dict/words.txt", "");
        File nested = write("pkg/conf/nested.conf", "--words=data/words.txt");
        File config = write("pkg/Spear.config", "# package", "--model=data/models/m.bin # model", "",
                "--nested=data/conf/nested.conf", "--n-best=2");
        // Each data/ path is replaced with the absolute path of the file found under pkg by its
        // name, so data/words.txt resolves to pkg/dict/words.txt. Referenced .conf files are
        // rewritten the same way. The blank line is dropped, the leading comment line is kept, and
        // option lines without a comment end with a space.
        RecognizerUtils.resolveConfigPaths(new File(folder.getRoot(), "pkg").getPath(), config.getPath());

        assertEquals(Arrays.asList("# package", "--model=" + model.getAbsolutePath() + " # model",
                "--nested=" + nested.getAbsolutePath() + " ", "--n-best=2 "), lines(config));
        assertEquals(Arrays.asList("--words=" + words.getAbsolutePath() + " "), lines(nested));
    }

    @Test
    public void fileHelperFindsAndReadsFiles() throws IOException {
        File raw = write("audio/deep/a.RAW", "x");
        write("audio/b.wav", "y");
        File text = write("text.txt", "one", "two");

        // The search walks subfolders and matches the extension ignoring case, so raw finds a.RAW
        // but not b.wav. A missing folder gives an empty list.
        assertEquals(Arrays.asList(raw.getAbsolutePath()), FileHelper.getFiles(folder.getRoot().getPath(), "raw"));
        assertTrue(FileHelper.getFiles(new File(folder.getRoot(), "missing").getPath(), ".raw").isEmpty());
        // getLinesFromFile puts a \n entry after each line. For a missing file, both readers
        // return empty results instead of throwing.
        assertEquals(Arrays.asList("one", "\n", "two", "\n"), FileHelper.getLinesFromFile(text.getPath()));
        assertEquals("one\ntwo\n", FileHelper.convertFileToString(text.getPath()));
        assertTrue(FileHelper.getLinesFromFile(new File(folder.getRoot(), "missing").getPath()).isEmpty());
        assertEquals("", FileHelper.convertFileToString(new File(folder.getRoot(), "missing").getPath()));
        assertTrue(FileHelper.isFileExists(text.getPath(), text.length()));
        assertFalse(FileHelper.isFileExtensionMatch(new File("noextension"), "raw"));
    }

    @Test
    public void resourcesAreCopiedOutOfTheClasspath() throws Exception {
        File target = folder.newFolder("copy");
        // A single resource lands directly in the target folder under its own file name, while the
        // directory copy keeps subfolders such as models.
        ResourceUtils.copyResourceFromJar("SPEAR-ASR/conf/online.conf", target);
        assertTrue(lines(new File(target, "online.conf")).contains("--dictionary=/usr/share/pocketsphinx/model/en-us/cmudict-en-us.dict"));

        ResourceUtils.copyResourceDirectoryContents("/SPEAR-ASR", target);
        assertTrue(new File(target, "models/transcription.jsgf").isFile());

        try {
            ResourceUtils.copyResourceFromJar("SPEAR-ASR/missing.conf", target);
            fail("a missing resource was copied");
        } catch (FileNotFoundException expected) {
        }
        // A resource whose file name has only two characters is refused with
        // IllegalArgumentException.
        try {
            ResourceUtils.copyResourceFromJar("SPEAR-ASR/ab", target);
            fail("a two-letter file name was taken");
        } catch (IllegalArgumentException expected) {
        }
        // Copying a whole directory needs the classes to run from a jar; from plain class folders
        // it throws IOException.
        try {
            ResourceUtils.copyResourceDirectoryFromJar("SPEAR-ASR", target);
            fail("copied a directory while not running from a jar");
        } catch (IOException expected) {
        }
    }

    @Test
    public void storagePathsLieUnderTheUserHomeAndExist() {
        // Both directories sit under the user's home in SpearSdk/files/com.example.spear, and the
        // 8000 rate maps to the folder 8000_i. Asking for the audio path leaves that folder in
        // place.
        String sdk = System.getProperty("user.home") + "/SpearSdk/files/com.example.spear";
        assertEquals(new File(sdk, "Audio").getAbsolutePath(), StoragePaths.getAudioDir());
        assertEquals(new File(sdk, "8000_i").getAbsolutePath(), StoragePaths.getSampleRateDir(SampleRate._8000));
        assertTrue(new File(StoragePaths.getAudioDir()).isDirectory());
    }
}
