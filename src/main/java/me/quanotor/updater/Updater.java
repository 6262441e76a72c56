package me.quanotor.updater;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.w3c.dom.Element;

/**
 * Reads the plug-in's file feed at {afterlife.dbo.url}/server-mods/{slug}/files.rss (RSS 2.0,
 * newest item first, titled "<name> v<version>") and checks or downloads its newest file. All
 * the work is done in the constructor, so getResult() holds the outcome once it returns.
 */
public class Updater {

	public enum UpdateType {
		/** Only compares the newest file's version with plugin.yml's. */
		NO_DOWNLOAD,
		/** Downloads the newest file without comparing versions. */
		NO_VERSION_CHECK
	}

	public enum UpdateResult {
		SUCCESS, NO_UPDATE, UPDATE_AVAILABLE, FAIL_DOWNLOAD, FAIL_DBO,
		/** The feed lists no file. */
		FAIL_NOFILE
	}

	private UpdateResult result;
	private String latest;
	private long size;

	/** The download goes to the update folder beside file, under file's name. */
	public Updater(JavaPlugin plugin, String slug, File file, UpdateType type, boolean announce) {
		String feed = System.getProperty("afterlife.dbo.url", "http://dev.bukkit.org") + "/server-mods/" + slug + "/files.rss";
		String link;
		try {
			// parse(String) fetches the feed itself. item(0) is the newest file because the feed
			// lists the newest first. An empty feed gives null here.
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(feed)
					.getElementsByTagName("item").item(0);
			if (item == null) {
				result = UpdateResult.FAIL_NOFILE;
				return;
			}
			latest = item.getElementsByTagName("title").item(0).getTextContent();
			// A missing enclosure or a non-numeric length throws here and ends as FAIL_DBO.
			Element enclosure = (Element) item.getElementsByTagName("enclosure").item(0);
			link = enclosure.getAttribute("url");
			size = Long.parseLong(enclosure.getAttribute("length"));
			if (type == UpdateType.NO_DOWNLOAD) {
				// Takes the text after the last " v": "AfterLife v1.1" gives "1.1".
				String version = latest.substring(latest.lastIndexOf(" v") + 2);
				// A version part that is not a number throws here, and the result becomes
				// FAIL_DBO.
				result = isNewer(version, plugin.getDescription().getVersion()) ? UpdateResult.UPDATE_AVAILABLE : UpdateResult.NO_UPDATE;
				return;
			}
		} catch (Exception e) {
			Bukkit.getLogger().warning("Could not read " + feed + ": " + e);
			result = UpdateResult.FAIL_DBO;
			return;
		}
		// For example, plugins/AfterLife.jar is downloaded to plugins/update/AfterLife.jar.
		File target = new File(new File(file.getParentFile(), "update"), file.getName());
		target.getParentFile().mkdirs();
		try (InputStream in = new URL(link).openStream()) {
			// REPLACE_EXISTING lets a second download overwrite the first.
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			result = UpdateResult.SUCCESS;
			if (announce)
				Bukkit.getLogger().info("Downloaded " + latest + " (" + size + " bytes) to " + target);
		} catch (Exception e) {
			Bukkit.getLogger().warning("Could not download " + link + ": " + e);
			result = UpdateResult.FAIL_DOWNLOAD;
		}
	}

	/** Compares dotted numbers part by part; a missing part counts as 0. */
	static boolean isNewer(String version, String current) {
		// The dot is escaped because split takes a regex. "1.0.0" against "1.0" compares 0 with
		// the missing part 0, so it is not newer.
		String[] a = version.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}

	public UpdateResult getResult() {
		return result;
	}

	public String getLatestVersionString() {
		return latest;
	}

	/** The newest file's size in bytes, as the feed gives it. */
	public long getFileSize() {
		return size;
	}
}
