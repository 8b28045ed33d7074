package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Used to receive events from the Set Ringtone service.
	 */
	public class Radio85029$SetRingtoneReceiver extends BroadcastReceiver
	{
        /**
         * Registered in onStart for both actions below and removed in onStop.
         */
        private final Radio85029 radio;

        /**
         * Create an instance of SetRingtoneReceiver.
         */
        public Radio85029$SetRingtoneReceiver(Radio85029 radio)
        {
            this.radio = radio;
        }
    	
        /**
	     * Called when an intent is received from Set Ringtone Service.
         * @param context The Context in which the receiver is running.
         * @param intent The Intent being received.
	     */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Both actions are matched, but neither one changes this screen.
			final String action = intent.getAction();
			
			if("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				// nothing to do once the sound is set
			}
			else if("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action))
			{
				// errors are not reported on this screen
			}
		}
	}
