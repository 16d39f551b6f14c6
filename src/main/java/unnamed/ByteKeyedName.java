/*
 * Identifies a Glide cache entry by a name, a position and a version. Two keys are equal only when
 * all three match, and the same three values feed the disk-cache digest.
 */
package unnamed;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class ByteKeyedName implements Key {
   public final String name;
   public final long position;
   public final int version;

   public ByteKeyedName(String name, long position, int version) {
      // A null name is stored as an empty string, so equals, hashCode and the digest never meet
      // null. As a result, null and "" make equal keys.
      this.name = name == null ? "" : name;
      this.position = position;
      this.version = version;
   }

   @Override
   public void updateDiskCacheKey(MessageDigest messageDigest) {
      // The position fills 8 big-endian bytes and the version fills 4, exactly the 12 allocated.
      // The name bytes follow, so the digest changes if any field does.
      byte[] data = ByteBuffer.allocate(12).putLong(this.position).putInt(this.version).array();
      messageDigest.update(data);
      messageDigest.update(this.name.getBytes(CHARSET));
   }

   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(o != null && ByteKeyedName.class == o.getClass()) {
         ByteKeyedName that = (ByteKeyedName)o;
         return this.position != that.position?false:(this.version != that.version?false:this.name.equals(that.name));
      } else {
         return false;
      }
   }

   public int hashCode() {
      int result = this.name.hashCode();
      // Folds the 64-bit position into 32 bits by XORing its high and low halves.
      result = result * 31 + (int)(this.position ^ this.position >>> 32);
      result = result * 31 + this.version;
      return result;
   }
}
