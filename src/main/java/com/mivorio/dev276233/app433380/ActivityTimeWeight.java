/*
 * Immutable value holding a component name, a long time and a float weight, with field-by-field
 * equality, a matching hash and a debug string.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
	public final ComponentName activity;
	public final long time;
	public final float weight;

	public ActivityTimeWeight(final ComponentName activityName, final long timeSpent, final float activityWeight) {
		this.activity = activityName;
		this.time = timeSpent;
		this.weight = activityWeight;
	}

	/**
	 * Parses a flattened "package/class" string through ComponentName.unflattenFromString; a
	 * malformed string gives a null activity, which equals and hashCode handle as an ordinary
	 * value.
	 */
	public ActivityTimeWeight(final String activityName, final long timeSpent, final float activityWeight) {
		this(ComponentName.unflattenFromString(activityName), timeSpent, activityWeight);
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		final ActivityTimeWeight other = (ActivityTimeWeight) obj;
		if (this.activity == null) {
			if (other.activity != null)
				return false;
		} else if (!this.activity.equals(other.activity))
			return false;
		if (this.time != other.time)
			return false;
		// Comparing bit patterns makes NaN equal to NaN and keeps 0.0f and -0.0f apart, in step
		// with hashCode.
		if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.activity == null ? 0 : this.activity.hashCode());
		// Folds the high 32 bits into the low 32, the same value Long.hashCode gives.
		result = prime * result + (int) (this.time ^ (this.time >>> 32));
		result = prime * result + Float.floatToIntBits(this.weight);
		return result;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("; activity:").append(this.activity);
		builder.append("; time:").append(this.time);
		// new BigDecimal(float) widens to double and prints the exact binary value, so 0.1f shows
		// as 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(this.weight));
		builder.append("]");
		return builder.toString();
	}

}
