/*
 * Expires ghosts and draws their particle effects on each run. For every online player with an
 * entry in Main.ghostsTime, a past expiry turns them back into a human. This clears the same
 * shared entries onDeath created, teleporting first if configured. Otherwise the smoke and
 * stone-break effects enabled in Config are played around them.
 */
package me.quanotor.Runnable;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.quanotor.Config;
import me.quanotor.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

public class ghostsCheck implements Runnable {
    	 
    
		public void run() {
	    	 // getOnlinePlayers() here returns an array, wrapped as a list for indexed looping.
	    	 List<Player> onlinePlayers = Arrays.asList(Bukkit.getServer().getOnlinePlayers());
	    	 for (int x = 0; onlinePlayers.size()>x; x++) {
	    		Player player = onlinePlayers.get(x);
		    	// This uses the same millisecond clock as onDeath, so the two values compare
		    	// directly.
		    	long currentTime = new Date().getTime();
		    	if (Main.ghostsTime.containsKey(player.getName())) {
		    	// The comparison is strict: an expiry of exactly 5000 with a current time of 5000
		    	// keeps the ghost until a later run.
		    	if (Main.ghostsTime.get(player.getName()) <currentTime) {
		    	    	Bukkit.getLogger().info("Player " + player.getName() + " has been turned back in to human!");
		    			player.sendMessage(ChatColor.GOLD + "You have been turned back to a human!");

		    				// The teleport happens before the location entry is removed, while the
		    				// death location is still stored.
		    				if (Config.humanTpDeathLoc()) {
		    				    player.teleport(Main.ghostsLocation.get(player.getName()));
		    				}
		    				    Main.ghosts.remove(player.getName());
		    		            Main.ghostsLocation.remove(player.getName());
		    					Main.ghostsTime.remove(player.getName());
		    					Main.showPlayer(player.getName());
				                for(PotionEffect effect : player.getActivePotionEffects())
				                    player.removePotionEffect(effect.getType());  
		    	} else {
		    		
		    		// Thick smoke plays 14 puffs: two in the centre at heights 1 and 0, then four
		    		// on each side at heights 0, 1 and 2. This can stack with the single puff from
		    		// effectSmoke.
		    		if (Config.effectThickSmoke() == true) {
		        		player.getWorld().playEffect(player.getLocation().add(0, 1, 0), Effect.SMOKE, 1);
		        		player.getWorld().playEffect(player.getLocation().add(0, 0, 0), Effect.SMOKE, 1);
		        		player.getWorld().playEffect(player.getLocation().add(1, 0, 0), Effect.SMOKE, 1);
		        		player.getWorld().playEffect(player.getLocation().add(-1, 0, 0), Effect.SMOKE, 1);
		        		player.getWorld().playEffect(player.getLocation().add(0, 0, 1), Effect.SMOKE, 1);
		        		player.getWorld().playEffect(player.getLocation().add(0, 0, -1), Effect.SMOKE, 1);
		        		
		        		player.getWorld().playEffect(player.getLocation().add(1, 1, 0), Effect.SMOKE, 1);
		        		player.getWorld().playEffect(player.getLocation().add(-1, 1, 0), Effect.SMOKE, 1);
		        		player.getWorld().playEffect(player.getLocation().add(0, 1, 1), Effect.SMOKE, 1);
		        		player.getWorld().playEffect(player.getLocation().add(0, 1, -1), Effect.SMOKE, 1);
		        		
		        		player.getWorld().playEffect(player.getLocation().add(1, 2, 0), Effect.SMOKE, 1);
		        		player.getWorld().playEffect(player.getLocation().add(-1, 2, 0), Effect.SMOKE, 1);
		        		player.getWorld().playEffect(player.getLocation().add(0, 2, 1), Effect.SMOKE, 1);
		        		player.getWorld().playEffect(player.getLocation().add(0, 2, -1), Effect.SMOKE, 1);
		    		}
		    		if (Config.effectSmoke() == true) {
		          	 player.getWorld().playEffect(player.getLocation().add(0, 1, 0), Effect.SMOKE, 1);   	      		    			
		    		}
		    		if (Config.effectStoneBreak() == true) {
			      	 // STEP_SOUND with Material.STONE plays the stone-breaking particles and sound
			      	 // one block above the player.
			      	 player.getWorld().playEffect(player.getLocation().add(0, 1, 0), Effect.STEP_SOUND, Material.STONE);   	      		    			
			    		}
		    	}
		    	}
		    	
		    	
	    }
        
	}
	}
