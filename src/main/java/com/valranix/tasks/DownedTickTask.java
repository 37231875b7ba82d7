/*
 * Advances every downed player's state on each scheduled run: it subtracts bleed time, updates the
 * boss bar and who sees it, and advances or starts a revive or execute channel. The loop works on
 * a snapshot of the manager's downed map, so bleedOut, revive and execute can change the map
 * mid-loop. Offline players are skipped and keep their state. Per-player state lives in
 * DownedState and the manager; the task itself only keeps a run counter.
 */
package com.valranix.tasks;

import com.valranix.DownedManager;
import com.valranix.DownedState;
import com.valranix.ValraNixPlugin;
import com.valranix.Settings;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.scheduler.BukkitRunnable;

/** 处理倒地玩家的流血倒计时、bossbar 显示与救援/处决读条。 */
public final class DownedTickTask extends BukkitRunnable {

    /**
     * Each run counts as this many seconds of bleed-out and channel time, so the real pace depends
     * on how often the task is scheduled.
     */
    private static final double STEP = 0.1;

    private final ValraNixPlugin plugin;
    private final DownedManager mgr;
    /**
     * Counts runs so that saving happens on every 50th run.
     */
    private int runs;

    public DownedTickTask(ValraNixPlugin plugin) {
        this.plugin = plugin;
        this.mgr = plugin.downedManager();
    }

    @Override
    public void run() {
        // 每 50 次运行保存一次状态（仅当存在可持久化状态时）
        if (++runs % 50 == 0 && mgr.hasPersistableStates()) {
            mgr.savePersisted();
        }
        // 遍历快照，处理过程中可安全修改倒地表
        for (DownedState st : mgr.downedMap().values().toArray(DownedState[]::new)) {
            Player target = Bukkit.getPlayer(st.playerId);
            if (target == null || !target.isOnline()) {
                continue;
            }
            tickDowned(st, target);
        }
    }

    private void tickDowned(DownedState st, Player target) {
        Settings cfg = plugin.settings();

        // 强制匍匐
        if (cfg.allowCrawl && target.getPose() != Pose.SWIMMING) {
            target.setPose(Pose.SWIMMING);
        }

        // 流血
        st.bleedOutRemaining -= STEP;
        if (st.bleedOutRemaining <= 0) {
            mgr.bleedOut(target);
            return;
        }

        // bossbar
        double progress = Math.max(0, Math.min(1, st.bleedOutRemaining / cfg.bleedOutSeconds));
        st.bossBar.setProgress(progress);
        updateBossBarViewers(st, target);

        // 正在读条
        if (st.channelUser != null) {
            Player ch = Bukkit.getPlayer(st.channelUser);
            if (ch != null && mgr.channelerValid(ch, target)) {
                st.channelProgress += STEP;
                double needed = st.channelType == DownedState.ChannelType.REVIVE
                        ? cfg.reviveSeconds : cfg.executeSeconds;
                // With 2.5 seconds of progress and 5 seconds needed, this gives 50; the cap keeps
                // the last run from showing more than 100.
                int pct = (int) Math.min(100, st.channelProgress / needed * 100);
                String key = st.channelType == DownedState.ChannelType.REVIVE
                        ? "actionbar-reviving" : "actionbar-executing";
                mgr.actionbar(ch, key, "player", target.getName(), "progress", pct);
                mgr.actionbar(target, st.channelType == DownedState.ChannelType.REVIVE
                        ? "actionbar-being-revived" : "actionbar-being-executed",
                        "player", ch.getName(), "progress", pct);
                if (st.channelProgress >= needed) {
                    if (st.channelType == DownedState.ChannelType.REVIVE) {
                        mgr.revive(target, ch);
                    } else {
                        mgr.execute(target, ch);
                    }
                    // Returns so the new-channel block below never runs once a channel has
                    // completed.
                    return;
                }
            } else {
                // Runs when the channeler is offline or fails channelerValid, so progress never
                // grows for an invalid channeler.
                mgr.interruptChannel(st, target, true);
            }
        }

        // 开始新读条：救援优先于处决
        if (st.channelUser == null) {
            Player reviver = mgr.findChanneler(st, target, DownedState.ChannelType.REVIVE);
            if (reviver != null) {
                st.channelUser = reviver.getUniqueId();
                st.channelType = DownedState.ChannelType.REVIVE;
                st.channelProgress = 0;
                mgr.debug(reviver.getName() + " started reviving " + target.getName());
            } else {
                Player executor = mgr.findChanneler(st, target, DownedState.ChannelType.EXECUTE);
                if (executor != null) {
                    st.channelUser = executor.getUniqueId();
                    st.channelType = DownedState.ChannelType.EXECUTE;
                    st.channelProgress = 0;
                    mgr.debug(executor.getName() + " started executing " + target.getName());
                }
            }
        }
    }

    private void updateBossBarViewers(DownedState st, Player target) {
        // Compares squared distances to avoid a square root; a radius of 20 gives 400.
        double r2 = plugin.settings().bossbarVisibleRadius * plugin.settings().bossbarVisibleRadius;
        for (Player viewer : target.getWorld().getPlayers()) {
            // The downed player always sees their own bar, even when the radius is zero.
            boolean inRange = viewer.equals(target)
                    || viewer.getLocation().distanceSquared(target.getLocation()) <= r2;
            // Only players in the target's world are checked, so viewers in other worlds are
            // neither added nor removed here.
            boolean has = st.bossBar.getPlayers().contains(viewer);
            if (inRange && !has) st.bossBar.addPlayer(viewer);
            if (!inRange && has) st.bossBar.removePlayer(viewer);
        }
    }
}
