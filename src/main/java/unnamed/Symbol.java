/*
 * Wraps a string and prints it in angle brackets, e.g. "x" as "<x>".
 */
package unnamed;

public final class Symbol {
   public final String value;

   public Symbol(String value) {
      this.value = value;
   }

   @Override
   public String toString() {
      return '<' + this.value + '>';
   }
}
