/*
 * Runnable that, on the task's owner, first trims the history and then updates the activities, in
 * that order.
 */
package com.mivorio.dev276233.app433380;

final class ServiceRefresher
    implements Runnable
{

    ServiceRefresher(ReadHistoryTask task)
    {
        holder = task;
    }

    @Override
    public final void run()
    {
        holder.owner.trimHistory();
        holder.owner.updateActivities();
    }

    final ReadHistoryTask holder;
}
