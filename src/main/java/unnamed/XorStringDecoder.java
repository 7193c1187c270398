package unnamed;

public final class XorStringDecoder {
   public static final XorStringDecoder INSTANCE = new XorStringDecoder();

   public final String decode(int[] input, String key) {
      Preconditions4.checkNotNullParameter(input, "input");
      Preconditions4.checkNotNullParameter(key, "key");

      int length = input.length;
      String result = "";
      // each value is shifted by 48 and XOR-ed with the key, cycling over all but the key's last char
      for (int index = 0; index < length; index++) {
         result = result + (char) (input[index] - 48 ^ key.charAt(index % (key.length() - 1)));
      }

      return result;
   }
}
