/*
 * Rebuilds visibility for everyone. Each online player is first shown all online players, then
 * hidden from every name in Main.ghosts.
 */
package me.quanotor.Runnable;

import me.quanotor.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class updateAllVisible implements Runnable{

    public void run() {
    	for (Player player : Bukkit.getServer().getOnlinePlayers()) {
    		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
    		    player.showPlayer(p);
    		}
    		for (int x = 0; Main.ghosts.size()>x; x++) {
    			player.hidePlayer(Bukkit.getPlayer(Main.ghosts.get(x)));
    		}
    	}
    	}
    }
