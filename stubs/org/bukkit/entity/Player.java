// Stand-in for part of the Paper API (stubs/), not the real one: a player of the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class Player extends Entity implements CommandSender {
    private final Set<String> permissions = new HashSet<>();
    private final AttributeInstance movementSpeed = new AttributeInstance(0.1);
    private double health = 20.0;
    private boolean online;
    private boolean dead;
    private boolean sneaking;
    private boolean gliding;
    private Pose pose = Pose.STANDING;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Entity killer;

    /** An offline player, with the UUID an offline-mode server gives that name. */
    public Player(final String name, final Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name, location);
    }

    @Override
    public void sendMessage(final Component message) {
        Bukkit.print("[" + getName() + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void sendActionBar(final Component message) {
        Bukkit.print("[" + getName() + " actionbar] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void damage(final double amount) {
        hurt(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount));
    }

    public void damage(final double amount, final Entity source) {
        hurt(new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount));
    }

    /** A hit on this player: the damage events fire, and health falls unless one is cancelled. */
    public void hurt(final EntityDamageEvent event) {
        if (dead) {
            return;
        }
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            killer = event instanceof EntityDamageByEntityEvent byEntity ? byEntity.getDamager() : null;
            setHealth(Math.max(0.0, health - event.getFinalDamage()));
        }
    }

    public double getHealth() {
        return health;
    }

    /** Health 0 is a death: the death event fires and the death is printed. */
    public void setHealth(final double health) {
        this.health = health;
        if (health <= 0.0 && !dead) {
            dead = true;
            Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
            Bukkit.print(getName() + " died" + (killer == null ? "" : ", killed by " + killer.getName()));
        }
    }

    public double getMaxHealth() {
        return 20.0;
    }

    public boolean isDead() {
        return dead;
    }

    /** Back to life at full health. */
    public void respawn() {
        dead = false;
        killer = null;
        health = getMaxHealth();
    }

    public boolean isOnline() {
        return online;
    }

    /** A logout ends what is not saved with the player: transient modifiers, pose, sneaking and gliding. */
    public void setOnline(final boolean online) {
        this.online = online;
        if (!online) {
            movementSpeed.getModifiers().forEach(movementSpeed::removeModifier);
            pose = Pose.STANDING;
            sneaking = false;
            gliding = false;
        }
    }

    public boolean isValid() {
        return online && !dead;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(final Pose pose) {
        this.pose = pose;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(final boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void setGliding(final boolean gliding) {
        this.gliding = gliding;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(final GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public AttributeInstance getAttribute(final Attribute attribute) {
        return movementSpeed;
    }

    @Override
    public boolean hasPermission(final String node) {
        return permissions.contains(node);
    }

    /** Grants the node, or takes it away if held; true when now granted. */
    public boolean togglePermission(final String node) {
        return permissions.add(node) || !permissions.remove(node);
    }
}
