/*
 * Turns players who die into ghosts and limits what ghosts can do. onDeath records the player's
 * name, death location and expiry time in Main's shared collections and hides them. onRespawn
 * sends a ghost back to the death spot with potion effects, and onQuit undoes all of that state.
 * Most other handlers check Main.ghosts and cancel the event when the matching Config switch
 * forbids the action. onJoin hides existing ghosts from newcomers and tells operators about
 * updates.
 */
package me.quanotor.Listeners;

import java.util.Date;

import me.quanotor.Config;
import me.quanotor.Main;
import me.quanotor.updater.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PlayerListener implements Listener {
	


	
	
	 /**
	  * The death location, the ghost list entry and the expiry time are all keyed by player name.
	  * onRespawn, onQuit and the expiry task read them back later.
	  */
	 @EventHandler(priority= EventPriority.HIGHEST)
		  public void onDeath(PlayerDeathEvent event) {
		 Player player = event.getEntity();
		 Bukkit.getLogger().info("AfterLife has detected the death of " + player.getName() + ".");
		 Main.ghostsLocation.put(player.getName(), player.getLocation());
		 Main.ghosts.add(player.getName());
		 Main.hidePlayer(player.getName());
         // The expiry is an absolute epoch time in milliseconds, for example a lifespan of 60
         // gives now + 60000. The 1000L literal makes the product long arithmetic, so a lifespan
         // in seconds converts without int overflow.
         long currentTime = new Date().getTime();
         currentTime = currentTime + (Config.ghostLifespan() * 1000L);
         Main.ghostsTime.put(player.getName(), currentTime);

		}
	 
	 
	    /**
	     * Leaving the game ends ghost status, so the player rejoins as a human. This reverses
	     * every entry onDeath made and then strips all active potion effects, not only the ghost
	     * ones.
	     */
	    @EventHandler(priority= EventPriority.HIGHEST)
		  public void onQuit(PlayerQuitEvent event) {
	    	Player player = event.getPlayer();
			 if (Main.ghosts.contains(player.getName())) {
				 Bukkit.getLogger().info("Player " + player.getName() + " has been turned back in to human when they left the game!");
				 player.sendMessage(ChatColor.GOLD + "You have been turned back to a human! because you left.");
				if (Config.humanTpDeathLoc()) {
					// This must run before ghostsLocation.remove below, because that removal
					// discards the only stored death location.
					player.teleport(Main.ghostsLocation.get(player.getName()));
				}
				    Main.ghosts.remove(player.getName());
		            Main.ghostsLocation.remove(player.getName());
					Main.ghostsTime.remove(player.getName());
					Main.showPlayer(player.getName());
					for(PotionEffect effect : player.getActivePotionEffects())
					    player.removePotionEffect(effect.getType());
			 } else {
				 return; //Just so we can stop it if they're not a ghost.
			 }
		  }
	 
	 
		 /**
		  * The check uses ghostsLocation rather than ghosts, and both are filled together in
		  * onDeath.
		  */
		 @EventHandler(priority= EventPriority.HIGHEST)
		  public void onRespawn(PlayerRespawnEvent event) {
			 final Player player = event.getPlayer();
			 if (Main.ghostsLocation.containsKey(player.getName())) {
			 Bukkit.getLogger().info("AfterLife has detected the respawn event of the ghost, " + player.getName() + ".");
			 event.setRespawnLocation(Main.ghostsLocation.get(player.getName()));
			 // The effects are added in a task scheduled one tick later, after the respawn event
			 // has finished. An Integer.MAX_VALUE duration keeps them on until they are removed,
			 // and amplifier 1 means level II.
			 Bukkit.getScheduler().runTaskLater(Main.plugin, new Runnable(){
				 public void run(){
					    if (Config.effectBlindness()) {
						 player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1));
					    }
						if (Config.effectSlowness()) {
						 player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 1));
					    }
						
				 }
				}, 1L);
				 
			 }
		  }
		 
		 
		 /**
		  * Mobs cannot target ghosts. A null target fails the instanceof test, so nothing is
		  * cancelled.
		  */
		 @EventHandler(priority= EventPriority.HIGHEST)
		  public void onMobTarget(EntityTargetEvent event) {
		        if (event.getTarget() instanceof Player) {
		              Player player = (Player) event.getTarget();
		              if (Main.ghosts.contains(player.getName())) {
		               event.setCancelled(true);
		              }
		      }
		    }
		 
		 /**
		  * Ghosts get a message and a cancelled break only when Config.breakBlocks() is false.
		  */
		 @EventHandler(priority= EventPriority.HIGHEST)
		  public void onBlockBreak(BlockBreakEvent event) {
			 if (Main.ghosts.contains(event.getPlayer().getName())) {
				 if (!Config.breakBlocks()) {
					 event.getPlayer().sendMessage(ChatColor.GOLD + "You cannot break blocks when you are a ghost!");
					event.setCancelled(true);
				 } 
				}
		    }
		 
		 /**
		  * This works like onBlockBreak, using Config.placeBlocks().
		  */
		 @EventHandler(priority= EventPriority.HIGHEST)
		  public void onBlockPlace(BlockPlaceEvent event) {
			 if (Main.ghosts.contains(event.getPlayer().getName())) {
				 if (!Config.placeBlocks()) {
					 event.getPlayer().sendMessage(ChatColor.GOLD + "You cannot place blocks when you are a ghost!");
					event.setCancelled(true);
				 } 
				}
		    }
		 
		 /**
		  * Every current ghost is hidden from the joining player, whether or not they are an
		  * operator.
		  */
		 @EventHandler(priority= EventPriority.HIGHEST)
		 public void onJoin(PlayerJoinEvent event) {
			 final Player player = event.getPlayer();
			 for (String p : Main.ghosts) {
				 player.hidePlayer(Bukkit.getPlayer(p));
			 }
				 if (player.isOp() && Main.update == Updater.UpdateResult.UPDATE_AVAILABLE) {
				// The 100 tick delay (about five seconds at 20 ticks per second) sends the notice
				// after the join has settled.
				Bukkit.getScheduler().runTaskLater(Main.plugin, new Runnable(){
					public void run(){
						player.sendMessage(ChatColor.GOLD + "-=-=-=-=-After Life-=-=-=-=-");
					    player.sendMessage(ChatColor.DARK_AQUA + "An new update is available: "+Main.name+" ("+Main.size+" bytes)");
					    player.sendMessage(ChatColor.DARK_AQUA + "Type '/afterlife update' if you would like to update.");
							
					}
				}, 100L);
				 
				 } else if (player.isOp() && Config.Update() == false){
					 		    	Bukkit.getScheduler().runTaskLater(Main.plugin, new Runnable(){
					 					public void run(){
					 					    player.sendMessage(ChatColor.AQUA + "You have update checking disabled for After Life!");
					 					    player.sendMessage(ChatColor.DARK_AQUA + "We recommend you enable update checking in the "+ChatColor.GOLD+"After Life"+ChatColor.DARK_AQUA+" config so you can be informed about important updates from us!");
					 						
					 				}
					 			}, 100L); 

				 
				 return;
			 
		 }
		 }
		 
		 
		 @EventHandler(priority= EventPriority.HIGHEST)
		 public void onItemDrop(PlayerDropItemEvent event) {
			 Player player = event.getPlayer();
			 if (Main.ghosts.contains(player.getName())) {
				 if (!Config.dropItems()) {
					player.sendMessage(ChatColor.GOLD + "You cannot drop items when you are a ghost!");	
					event.setCancelled(true);	 
				 }
			 }
		 }
		 
		 
		 /**
		  * Unlike the other restrictions, the pickup is cancelled without sending a message.
		  */
		 @EventHandler(priority= EventPriority.HIGHEST)
		 public void onItemPickup(PlayerPickupItemEvent event) {
			 Player player = event.getPlayer();
			 if (Main.ghosts.contains(player.getName())) {
				 if (!Config.pickupItems()) {
				event.setCancelled(true);	 
				 }
			 }
		 }
		 
		 /**
		  * This runs at LOW priority, so handlers at higher priorities see the cancellation and
		  * can still change it. Only right-clicks on chest, furnace or ender chest blocks are
		  * checked, and each has its own Config switch.
		  */
		 @EventHandler(priority= EventPriority.LOW)
		 public void onChestOpen(PlayerInteractEvent event) {
			 Player player = event.getPlayer();
			if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
				if (event.getClickedBlock().getType() == Material.CHEST) {
					if (Main.ghosts.contains(player.getName())) {
						 if (!Config.openChests()) {
							 player.sendMessage(ChatColor.GOLD + "You cannot open chests when you are a ghost!");	
							 event.setCancelled(true);
						 }
					}
				} else if (event.getClickedBlock().getType() == Material.FURNACE) {
					if (Main.ghosts.contains(player.getName())) {
						 if (!Config.openFurnaces()) {
							 player.sendMessage(ChatColor.GOLD + "You cannot open furnaces when you are a ghost!");	
							 event.setCancelled(true);
						 }
					}
				} else if (event.getClickedBlock().getType() == Material.ENDER_CHEST) {
					if (Main.ghosts.contains(player.getName())) {
						 if (!Config.openEnderChests()) {
							 player.sendMessage(ChatColor.GOLD + "You cannot open ender chests when you are a ghost!");	
							 event.setCancelled(true);
						 }
					 }
				}
			}
		 }
		 
		    /**
		     * The breath sound plays only when a ghost starts sneaking, not when they stop. It is
		     * played to the world at volume 10 and pitch 0.
		     */
		    @EventHandler(priority= EventPriority.HIGHEST)
		    public void onSneak(PlayerToggleSneakEvent event) {
			 Player player = event.getPlayer();
		   	 if (Main.ghosts.contains(player.getName())) {
				if (Config.sneakSound()) {
					if (event.isSneaking()) {
		   	 player.getWorld().playSound(player.getLocation(), Sound.BREATH, 10, 0);
					}
		   	 }
			}
		    }

		 
		 /**
		  * The chat event can fire off the main server thread. A denied attempt is logged to the
		  * console as well as refused in chat.
		  */
		 @EventHandler(priority= EventPriority.LOW)
		 public void onChat(AsyncPlayerChatEvent event) {
			 Player player = event.getPlayer();
				 if (Main.ghosts.contains(player.getName())) {
					 if (!Config.allowChat()) {
					 Bukkit.getLogger().info(player.getName() + " tried to chat but was denied because he/she was a ghost!");
					 player.sendMessage(ChatColor.GOLD + "You cannot chat when you are a ghost!");
					event.setCancelled(true);
					 }
			 }
		 }
		 
		 /**
		  * Only the attacker's ghost status is checked, so ghosts can still be hit by players.
		  * Damage from non-player sources passes through untouched.
		  */
		 @EventHandler(priority= EventPriority.LOW)
		 public void onPVP(EntityDamageByEntityEvent event) {
			 if (event.getDamager() instanceof Player && event.getEntity() instanceof Player) {
				// If it's a player damaging a player, we will call it PvP....lol 
				 Player player = (Player) event.getDamager();
				 if (Main.ghosts.contains(player.getName())) {
					 if (!Config.allowPvP()) {
						 player.sendMessage(ChatColor.GOLD + "You cannot PvP when you are a ghost!");
					 event.setCancelled(true);
					 }
				 }
			} else {
				return;
			}
		 }
		
}
