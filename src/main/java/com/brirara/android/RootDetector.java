/*
 * Decides whether the device appears rooted by driving one /system/bin/sh process. For each PATH
 * directory it asks stat and then ls about an su file there, then looks for a superuser entry in
 * /system/app, and finally checks the build tags for test-keys or dev-keys. The shell's stdout,
 * stderr and stdin are held in fields that isDeviceRooted sets before calling runShellCommand, so
 * that order is required. An IOException gives false.
 */
package com.brirara.android;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

final class RootDetector
{
	private static Logger LOG = new Logger(RootDetector.class);

	private Reader stdoutReader;
	private Reader stderrReader;
	private OutputStreamWriter stdinWriter;
	/**
	 * Reads only what is ready right now; it keeps going while each read fills the whole 500-char
	 * buffer and more input is ready, and returns an empty string when nothing is ready.
	 */
	private String readAll(Reader reader) throws IOException
	{
		StringBuilder buf = new StringBuilder();

		if (reader.ready())
		{
			char data[] = new char[500];
			int len;
			do
			{
				len = reader.read(data);
				buf.append(new String(data, 0, len));
			}
			while (len >= data.length && reader.ready());
		}
		return buf.toString();
	}

	private List<String> getPathDirectories()
	{
		// A trailing separator is added to each entry so that "su" can be appended directly, e.g.
		// /system/xbin becomes /system/xbin/su.
		String[] pathConfig = System.getenv("PATH").split(":");
		List<String> result = new ArrayList<>();
		for (String path : pathConfig)
		{
			if (!path.endsWith(File.separator))
			{
				path = path + File.separator;
			}
			result.add(path);
		}
		return result;
	}

	/**
	 * Sends one command line to the shell, then polls stdout and stderr until at least one of them
	 * has produced text, so the result may be an error message instead of normal output.
	 */
	public String runShellCommand(String command, String filename) throws IOException
	{
		stdinWriter.write(String.format("%s %s\n", command, filename));
		stdinWriter.flush();
		String output = "";
		while (TextUtils.isEmpty(output))
		{
			output += readAll(stdoutReader);
			output += readAll(stderrReader);
		}
		return output;
	}

	boolean isDeviceRooted()
	{
		List<String> directories = getPathDirectories();

		Process shellProcess = null;
		try
		{
			shellProcess = Runtime.getRuntime().exec("/system/bin/sh");

			Charset charset = SplitSdkClientImpl.UTF_8;
			stdoutReader = new InputStreamReader(shellProcess.getInputStream(), charset);
			stderrReader = new InputStreamReader(shellProcess.getErrorStream(), charset);
			stdinWriter = new OutputStreamWriter(shellProcess.getOutputStream(), charset);

			for (String directory : directories)
			{
				String suFilename = directory + "su";
				String statResult = runShellCommand("stat", suFilename);

				// Output that reports a file and mentions su counts as a hit; otherwise ls is
				// tried for the same path.
				if (statResult.contains("File: ") && statResult.contains("su"))
				{
					LOG.debug("su was found here: " + directory);
					return true;
				}

				String lsResult = runShellCommand("ls", suFilename);
				// ls prints the path itself when the file exists, so an exact match after trimming
				// means su is present.
				if (lsResult.trim().equals(suFilename))
				{
					LOG.debug("su was found here: " + directory);
					return true;
				}
			}

			//look for superuser apk
			String superuserApkCheckResult = runShellCommand("ls", "/system/app/");
			// Matched case-insensitively anywhere in the listing of /system/app.
			if (superuserApkCheckResult.toLowerCase().contains("superuser"))
			{
				return true;
			}

			String buildTags = Build.TAGS;
			if (buildTags != null)
			{
				// Reached only when no su file and no superuser entry were found; with null tags
				// the method falls through to false.
				return buildTags.contains("test-keys") ||
						buildTags.contains("dev-keys");
			}

		} catch (IOException e)
		{
			LOG.error("Can't detect root", e);
		} finally
		{
			// also closes the shell's streams
			if (shellProcess != null)
			{
				shellProcess.destroy();
			}
		}

		return false;
	}
}
