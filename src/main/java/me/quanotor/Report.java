/*
 * Gathers the plug-in's name and version, the Java version, the online players, each ghost's
 * seconds left and the saved config.yml into one text. It then POSTs that text as UTF-8 to the
 * paste service and returns the service's whole reply, trimmed, or the error text if any step of
 * the upload throws.
 */
package me.quanotor;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Builds a plain-text debug report and uploads it to the paste service at afterlife.paste.url.
 */
public class Report {

	/** Returns the paste's address, or a short text saying why the upload failed. */
	public static String main() {
		PluginDescriptionFile pdfFile = Main.plugin.getDescription();
		StringBuilder report = new StringBuilder();
		report.append(pdfFile.getName()).append(" v").append(pdfFile.getVersion()).append(" report\n");
		report.append("Java ").append(System.getProperty("java.version")).append("\n\nOnline players:\n");
		for (Player player : Bukkit.getServer().getOnlinePlayers())
			report.append("  ").append(player.getName()).append("\n");
		report.append("\nGhosts (seconds left):\n");
		long now = new Date().getTime();
		// Seconds left are the ghost's end time in Main.ghostsTime minus now, divided by 1000 and
		// truncated; an end 29,900 ms away prints 29.
		for (String ghost : Main.ghosts)
			report.append("  ").append(ghost).append(": ").append((Main.ghostsTime.get(ghost) - now) / 1000).append("\n");
		report.append("\nconfig.yml:\n").append(Main.plugin.getConfig().saveToString());

		try {
			// The afterlife.paste.url system property, when set, replaces the default service
			// address.
			HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("afterlife.paste.url", "https://paste.rs")).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(report.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8")) {
				// With the \A delimiter, next() returns the whole reply as a single token.
				return reply.useDelimiter("\\A").next().trim();
			}
		} catch (Exception e) {
			return "Upload failed: " + e;
		}
	}
}
