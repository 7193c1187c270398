package unnamed;

public final class Tag2 {
   public final String value;

   public Tag2(String value) {
      this.value = value;
   }

   @Override
   public String toString() {
      // For example, "abc" gives "<abc>" and null gives "<null>".
      return '<' + this.value + '>';
   }
}
