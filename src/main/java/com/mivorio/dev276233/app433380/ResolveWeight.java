/*
 * Pairs a ResolveInfo with a float weight, so entries can be sorted and compared by weight alone.
 */
package com.mivorio.dev276233.app433380;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveWeight
  implements Comparable
{
  public final ResolveInfo resolveInfo;
  public float weight;
  final ChooserHistory table;
  
  public ResolveWeight(ChooserHistory table, ResolveInfo info)
  {
    this.table = table;
    this.resolveInfo = info;
  }
  
  @Override
  public final int compareTo(Object other)
  {
    // Subtracts the raw float bits, which rise with value for non-negative weights, so heavier
    // entries sort first. For example, this 2.0 (0x40000000) against other 1.0 (0x3F800000) gives
    // a negative result.
    return Float.floatToIntBits(((ResolveWeight)other).weight) - Float.floatToIntBits(this.weight);
  }
  
  @Override
  public final boolean equals(Object obj)
  {
    boolean result = true;
    if (this == obj) {
      return result;
    }
    if (obj == null) {
      result = false;
    }
    else if (getClass() != obj.getClass()) {
      result = false;
    } else {
      ResolveWeight other = (ResolveWeight)obj;
      // Equality and hashCode both use only the weight's bits, so entries with different
      // ResolveInfo but equal weight are equal.
      if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
        result = false;
      }
    }
    return result;
  }
  
  @Override
  public final int hashCode()
  {
    return 31 + Float.floatToIntBits(this.weight);
  }
  
  @Override
  public final String toString()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append("[");
    buffer.append("resolveInfo:").append(resolveInfo.toString());
    // BigDecimal prints the float's exact binary value, e.g. 0.1f shows as
    // 0.100000001490116119384765625.
    buffer.append("; weight:").append(new BigDecimal(this.weight));
    buffer.append("]");
    return buffer.toString();
  }
}
