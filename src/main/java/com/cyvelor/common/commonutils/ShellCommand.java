/*
 * Runs shell commands in a separate `sh` or `su` process and keeps a long-lived non-root `sh`
 * process behind a lazily created singleton. `runCommandOnce` is static and starts its own process
 * on each call, without using the singleton's streams. It feeds the process the commands and then
 * `exit`, discards the merged output, and returns the exit status. The singleton's constructor
 * starts one `sh`, and `releaseInstance` sends it `exit` and closes its streams.
 */
package com.cyvelor.common.commonutils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ShellCommand {
    static private ShellCommand mShellCommand = null;

    /**
     * The instance is created on first call, and creating it starts an `sh` process.
     */
    public static ShellCommand getInstance() {
        if (mShellCommand == null) {
            mShellCommand = new ShellCommand();
        }
        return mShellCommand;
    }

    /**
     * Because this goes through `getInstance`, calling it before any instance exists first starts
     * a shell and then exits it.
     */
    public static void releaseInstance() {
        getInstance().releaseShell();
    }

    /**
     * Each stream write or close that throws is printed and swallowed, and the steps after it in
     * the try block are skipped.
     */
    private void releaseShell() {
        try {
            mNonRootDataOutputStream.writeBytes("exit\n");
            mNonRootDataOutputStream.flush();
            mNonRootDataOutputStream.close();
            mNonRootDataInputStream.close();
            // The root streams are written and closed only when non-null.
            if (mRootDataOutputStream != null) {
                mRootDataOutputStream.writeBytes("exit\n");
                mRootDataOutputStream.flush();
                mRootDataOutputStream.close();
                mRootDataInputStream.close();
            }
        } catch (Exception re) {
            re.printStackTrace();
        }
    }

    private ShellCommand() {
        createShellInstances();
    }

    private void createShellInstances() {
        createNonRootShellInstance();
    }

    private void createNonRootShellInstance() {
        try {
            // Any earlier streams are closed before a new shell replaces them.
            if (mNonRootDataOutputStream != null) {
                mNonRootDataOutputStream.close();
            }
            if (mNonRootDataInputStream != null) {
                mNonRootDataInputStream.close();
            }
            String shell = "sh";
            // Standard error is merged into standard output, so both arrive on the single input
            // stream.
            Process process = new ProcessBuilder().command(shell).redirectErrorStream(true).start();
            mNonRootDataOutputStream = new DataOutputStream(process.getOutputStream());
            mNonRootDataInputStream = new DataInputStream(process.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static public int runShellCommandsUnderRoot(String... cmd) {
        return runCommandOnce(UserTypeForRunCommandInShell.ROOT, cmd);
    }

    static public int runShellCommandsUnderNonRoot(String... cmd) {
        return runCommandOnce(UserTypeForRunCommandInShell.NONROOT, cmd);
    }

    /**
     * For example, `runShellCommandsUnderNonRoot("ls", "pwd")` writes "ls\npwd\nexit\n" to `sh`.
     * Any type other than `NONROOT`, including null, selects `su`.
     */
    static public int runCommandOnce(UserTypeForRunCommandInShell userTypeForRunCommandInShell, String... cmd) {
        Process process = null;
        // 255 remains the result when an `IOException` or another exception occurs. A
        // `NumberFormatException` returns -1 instead.
        int exitCode = 255;
        String shell;
        try {
            shell = userTypeForRunCommandInShell == UserTypeForRunCommandInShell.NONROOT ? "sh" : "su";
            process = new ProcessBuilder().command(shell).redirectErrorStream(true).start();
            DataOutputStream dataOutputStream = new DataOutputStream(process.getOutputStream());
            for (String command : cmd) {
                dataOutputStream.write((command + "\n").getBytes(StandardCharsets.UTF_8));
            }
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            // The output is read to its end, so a shell that writes more than the pipe holds does
            // not block before it exits.
            InputStream inputStream = process.getInputStream();
            while (inputStream.read(new byte[4096]) != -1) {
            }
            // Because `exit` is sent without an argument, the shell's status is that of the last
            // command it ran.
            exitCode = process.waitFor();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            exitCode = -1;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed on every path, including after a normal exit.
            if (process != null) {
                process.destroy();
            }
        }
        return exitCode;
    }

    public enum UserTypeForRunCommandInShell {
        ROOT, NONROOT,
    }

    private DataOutputStream mNonRootDataOutputStream;
    private DataInputStream mNonRootDataInputStream;
    private DataOutputStream mRootDataOutputStream;
    private DataInputStream mRootDataInputStream;
}
