/*
 * Splits Java-like source text into integer token codes and keeps the value of the current token.
 * Callers pull tokens with nextToken or look ahead with peekToken and peekAhead, then read the
 * value through getString, getDouble or getLong, all of which read the head token. Scanning goes
 * from scanToken through skipWhitespaceAndComments to one reader per token kind. These readers
 * share the position, a one-character pushback slot, a reused StringBuffer and the line counter.
 * Keywords map through the keywords table, plain operator characters come back as their own code,
 * malformed literals give 500 and end of input gives -1.
 */
package unnamed;

public class JavaTokenizer implements ExprVisitor {
   // operator tokens for the characters '!' .. '?', used when followed by '='
   public static final int[] charTokens;
   /**
    * Maps each keyword to its token code; readIdentifier treats a negative lookup result as not a
    * keyword.
    */
   public static final IntegerValueMap keywords;
   public String source;
   public int position;
   public int length;
   public int line;
   /**
    * One character of pushback, where -1 means empty; a second pushBack before a read overwrites
    * the first.
    */
   public int pushedBack;
   /**
    * Scratch text reused by identifiers, numbers and strings; each reader clears it first, so its
    * contents last only until the next token.
    */
   public StringBuffer buffer;
   /**
    * The getters report this token's values; nextToken with nothing buffered reads into this same
    * object and overwrites the previous values.
    */
   public Token head;
   public Token tail;

   public JavaTokenizer(String program) {
      this.pushedBack = -1;
      this.buffer = new StringBuffer();
      this.head = new Token();
      this.tail = null;
      this.source = program;
      this.position = 0;
      this.length = program.length();
      this.line = 0;
   }

   public int nextToken() {
      // With nothing read ahead, scan straight into head. Otherwise hand out the first buffered
      // token and move tail along its next link without rescanning.
      if (this.tail == null) {
         return this.readToken(this.head);
      } else {
         Token temp = this.tail;
         this.head = this.tail;
         this.tail = this.head.next;
         return temp.type;
      }
   }

   public final int readToken(Token temp) {
      int value;
      // scanToken reports each newline as 10 after counting it; those are dropped here, so callers
      // never receive newline tokens.
      do {
         value = this.scanToken(temp);
      } while(value == 10);

      temp.type = value;
      return value;
   }

   /**
    * Returns the first significant character or newline, or -1 at end of input. Comments are dropped
    * entirely, and an unterminated block comment runs to end of input.
    */
   public final int skipWhitespaceAndComments() {
      while(true) {
         int value = this.readChar();
         // A slash starts a comment only when a second slash or a star follows; otherwise the
         // second character is pushed back and the slash itself is returned below.
         if (value == 47) {
            value = this.readChar();
            if (value == 47) {
               do {
                  value = this.readChar();
               } while(value != 10 && value != 13 && value != -1);
               // The newline that ends a line comment is returned so scanToken can count it; a
               // carriage return or end of input restarts the loop, which then returns -1.
               if (value == 10) {
                  return value;
               }
               continue;
            }

            if (value == 42) {
               do {
                  if ((value = this.readChar()) == -1) {
                     break;
                  }

                  if (value == 10) {
                     ++this.line;
                  }

                  // A star not followed by a slash pushes that character back, so a run such as
                  // two stars then a slash still closes the comment.
                  if (value == 42) {
                     value = this.readChar();
                     if (value == 47) {
                        value = 32;
                        break;
                     }

                     this.pushBack(value);
                  }
               } while(true);

               continue;
            }

            this.pushBack(value);
            value = 47;
         }

         // Newlines are returned instead of skipped so the caller can count lines.
         if (!isWhitespace(value) || value == 10) {
            return value;
         }
      }
   }

   /**
    * Up to ten characters either side of the position, clamped to the text; at position 5 in a
    * 30-character text this covers characters 0 to 14.
    */
   public String errorContext() {
      int start = this.position - 10;
      if (start < 0) {
         start = 0;
      }

      int limit = this.position + 10;
      if (limit > this.length) {
         limit = this.length;
      }

      return this.source.substring(start, limit);
   }

   public final int readChar() {
      if (this.pushedBack < 0) {
         if (this.position < this.length) {
            return this.source.charAt(this.position++);
         } else {
            return -1;
         }
      } else {
         int val = this.pushedBack;
         this.pushedBack = -1;
         return val;
      }
   }

   public int peekToken() {
      return this.peekAhead(0);
   }

   /**
    * Walks offs links from tail, scanning new tokens only where the chain ends, then points head
    * at the peeked token so the getters report its value. For example, peekAhead(1) with nothing
    * buffered scans two tokens and returns the second one's type; the next two nextToken calls
    * return those two without rescanning.
    */
   public int peekAhead(int offs) {
      Token token = this.tail;
      if (token == null) {
         token = this.head;
         this.tail = token;
         token.next = null;
         this.readToken(token);
      }

      while(offs-- > 0) {
         if (token.next == null) {
            this.readToken(token.next = new Token());
         }

         token = token.next;
      }

      this.head = token;
      return token.type;
   }

   public String getString() {
      return this.head.stringValue;
   }

   public double getDouble() {
      return this.head.doubleValue;
   }

   public long getLong() {
      return this.head.longValue;
   }

   public final void pushBack(int i) {
      this.pushedBack = i;
   }

   public final int readCharLiteral(Token temp) {
      long value = 0L;

      int result;
      // Reads to the closing quote keeping only the last character, so a literal holding several
      // characters yields the value of the last.
      while((result = this.readChar()) != 39) {
         if (result == 92) {
            value = (long)this.readEscape();
         } else {
            // Control characters give 500, and so does end of input, which arrives as -1; a
            // newline still advances the line count.
            if (result < 32) {
               if (result == 10) {
                  ++this.line;
               }

               return 500;
            }

            value = (long)result;
         }
      }

      temp.longValue = value;
      return 401;
   }

   /**
    * sawDot is either the first digit after a leading dot or the character that stopped
    * readNumber: a dot, an exponent letter or d. Exponent and suffix letters are not appended
    * here; the checks below handle them.
    */
   public final int readFloat(StringBuffer textBuffer, int sawDot, Token temp) {
      int nextChar;
      if (sawDot != 101 && sawDot != 69 && sawDot != 100 && sawDot != 68) {
         for(textBuffer.append((char)sawDot); '0' <= (nextChar = this.readChar()) && nextChar <= '9'; ) {
            textBuffer.append((char)nextChar);
         }
      } else {
         nextChar = sawDot;
      }

      // Optional signed exponent; the text 1.5e3 parses to 1500.0.
      if (nextChar == 101 || nextChar == 69) {
         textBuffer.append((char)nextChar);
         nextChar = this.readChar();
         if (nextChar == 43 || nextChar == 45) {
            textBuffer.append((char)nextChar);
            nextChar = this.readChar();
         }

         while('0' <= nextChar && nextChar <= '9') {
            textBuffer.append((char)nextChar);
            nextChar = this.readChar();
         }
      }

      try {
         temp.doubleValue = Double.parseDouble(textBuffer.toString());
      } catch (NumberFormatException ex) {
         return 500;
      }

      // An f suffix gives 404, and a d suffix or no suffix gives 405; a suffix is consumed, and
      // any other character is pushed back.
      if (nextChar == 102 || nextChar == 70) {
         return 404;
      } else {
         if (nextChar != 100 && nextChar != 68) {
            this.pushBack(nextChar);
         }

         return 405;
      }
   }

   public final int readEscape() {
      int value;
      // Only r, n, t and f are translated; any other escaped character, such as a quote or
      // backslash, comes back as itself, and an escaped newline also counts a line.
      switch(value = this.readChar()) {
         case 10:
            ++this.line;
         default:
            return value;
         case 114:
            return '\r';
         case 110:
            return '\n';
         case 116:
            return '\t';
         case 102:
            return '\f';
      }
   }

   public final int readIdentifier(int ch, Token temp) {
      StringBuffer text = this.buffer;
      int nextChar = ch;
      // Reads the longest run of identifier characters, then pushes back the character that
      // stopped it.
      this.buffer.setLength(0);

      do {
         text = text.append((char)nextChar);
         nextChar = this.readChar();
      } while(Character.isJavaIdentifierPart((char)nextChar));

      this.pushBack(nextChar);
      String word = text.toString();
      int result = keywords.getInt(word);
      // Keywords, including true, false and null, return their table code; any other word returns
      // 400 with its text stored in the token.
      if (result >= 0) {
         return result;
      } else {
         temp.stringValue = word;
         return 400;
      }
   }

   public final int scanToken(Token temp) {
      int ch = this.skipWhitespaceAndComments();
      if (ch < 0) {
         return ch;
      } else if (ch == 10) {
         ++this.line;
         return 10;
      } else if (ch == 39) {
         return this.readCharLiteral(temp);
      } else if (ch == 34) {
         return this.readString(temp);
      } else if ('0' <= ch && ch <= '9') {
         return this.readNumber(ch, temp);
      } else if (ch == 46) {
         int next = this.readChar();
         if ('0' <= next && next <= '9') {
            this.buffer.setLength(0);
            return this.readFloat(this.buffer.append('.'), next, temp);
         } else {
            this.pushBack(next);
            return this.readOperator('.');
         }
      } else {
         return Character.isJavaIdentifierStart((char)ch) ? this.readIdentifier(ch, temp) : this.readOperator(ch);
      }
   }

   public final int readNumber(int ch, Token temp) {
      int nextChar = this.readChar();
      // A leading zero selects hex after x or X, or octal when an octal digit follows; a lone 0,
      // or 0 followed by 8 or 9, falls through to decimal, so 09 reads as 9.
      if (ch == 48) {
         if (nextChar == 120 || nextChar == 88) {
            long value = 0L;

            // Hex digits accumulate as value*16 + digit, so 0x1F gives 1*16 + 15 = 31. The first
            // non-hex character ends the number: L or l is consumed and gives 403, and anything
            // else is pushed back and gives 402.
            while(true) {
               nextChar = this.readChar();
               if (48 <= nextChar && nextChar <= 57) {
                  nextChar -= 48;
                  value = value * 16L + (long)nextChar;
               } else if (65 <= nextChar && nextChar <= 70) {
                  nextChar -= 55;
                  value = value * 16L + (long)nextChar;
               } else {
                  if (97 > nextChar || nextChar > 102) {
                     temp.longValue = value;
                     if (nextChar != 108 && nextChar != 76) {
                        this.pushBack(nextChar);
                        return 402;
                     }

                     return 403;
                  }

                  nextChar -= 87;
                  value = value * 16L + (long)nextChar;
               }
            }
         }

         if ('0' <= nextChar && nextChar <= '7') {
            long value = (long)(nextChar - 48);

            // Octal digits accumulate as value*8 + digit, so 017 gives 1*8 + 7 = 15.
            while(true) {
               nextChar = this.readChar();
               if (48 > nextChar || nextChar > 55) {
                  temp.longValue = value;
                  if (nextChar == 108 || nextChar == 76) {
                     return 403;
                  }

                  this.pushBack(nextChar);
                  return 402;
               }

               nextChar -= 48;
               value = value * 8L + (long)nextChar;
            }
         }
      }

      long value = (long)(ch - 48);

      // Decimal digits accumulate as value*10 + digit in a long, which wraps on overflow as Java
      // arithmetic does.
      while('0' <= nextChar && nextChar <= '9') {
         value = value * 10L + ((long)nextChar - 48L);
         nextChar = this.readChar();
      }

      temp.longValue = value;
      // f or F returns 404 with the value as a double. A dot, e, E, d or D passes the digits as
      // text to readFloat, so 12.5 continues from the text 12. L or l returns 403, and anything
      // else is pushed back with 402.
      if (nextChar != 102 && nextChar != 70) {
         if (nextChar == 101 || nextChar == 69 || nextChar == 100 || nextChar == 68 || nextChar == 46) {
            this.buffer.setLength(0);
            return this.readFloat(this.buffer.append(value), nextChar, temp);
         } else if (nextChar != 108 && nextChar != 76) {
            this.pushBack(nextChar);
            return 402;
         } else {
            return 403;
         }
      } else {
         temp.doubleValue = (double)value;
         return 404;
      }
   }

   public final int readOperator(int ch) {
      int nextChar;
      int temp;
      // Characters from ! to ? are looked up in charTokens; a zero entry means the character has
      // no combined form and is returned alone.
      if ('!' <= ch && ch <= '?') {
         int assignToken = charTokens[ch - 33];
         if (assignToken == 0) {
            return ch;
         }

         nextChar = this.readChar();
         // The doubled forms &&, ++, --, << and >> each have their own code, and so does ==. <<
         // and >> may also take a trailing =, and >> a third >. Any other doubled character falls
         // through to the end, where the second one is pushed back.
         if (ch == nextChar) {
            // doubled operator characters
            if (ch == 38) {
               return 369;
            }

            if (ch == 43) {
               return 362;
            }

            if (ch == 45) {
               return 363;
            }

            switch(ch) {
            case 60:
               temp = this.readChar();
               if (temp == 61) {
                  return 365;
               }

               this.pushBack(temp);
               return 364;
            case 61:
               return 358;
            case 62:
               temp = this.readChar();
               if (temp == 61) {
                  return 367;
               }

               if (temp == 62) {
                  temp = this.readChar();
                  if (temp == 61) {
                     return 371;
                  }

                  this.pushBack(temp);
                  return 370;
               }

               this.pushBack(temp);
               return 366;
            }
         } else if (nextChar == 61) {
            // A character followed by = returns its table entry as the combined token.
            return assignToken;
         }
      } else {
         // ^ and | lie outside the table range, so ^=, |= and || are recognised here; any other
         // character outside the range is its own token.
         if (ch != 94) {
            if (ch != 124) {
               return ch;
            }

            nextChar = this.readChar();
            if (nextChar == 61) {
               return 361;
            }

            if (nextChar == 124) {
               return 368;
            }
         } else {
            nextChar = this.readChar();
            if (nextChar == 61) {
               return 360;
            }
         }
      }

      this.pushBack(nextChar);
      return ch;
   }

   public final int readString(Token temp) {
      this.buffer.setLength(0);

      int nextChar;
      while(true) {
         // Collects characters up to the closing quote and translates escapes; a raw newline or
         // end of input inside the string counts a line and returns 500.
         while((nextChar = this.readChar()) != 34) {
            if (nextChar == 92) {
               nextChar = this.readEscape();
            } else if (nextChar == 10 || nextChar < 0) {
               ++this.line;
               return 500;
            }

            this.buffer.append((char)nextChar);
         }

         // Whitespace after the closing quote is consumed, with newlines counted, to see whether
         // another literal follows.
         do {
            nextChar = this.readChar();
            if (nextChar == 10) {
               ++this.line;
            }
         } while(isWhitespace(nextChar));

         // a following string literal is appended to this one
         if (nextChar != 34) {
            this.pushBack(nextChar);
            temp.stringValue = this.buffer.toString();
            return 406;
         }
      }
   }

   /**
    * -1 is not whitespace, which lets the skip loops stop at end of input.
    */
   public static boolean isWhitespace(int ch) {
      return ch == 32 || ch == 9 || ch == 12 || ch == 13 || ch == 10;
   }

   static {
      // Indexed by character code minus 33, so ! is entry 0 and the 31 entries reach ?.
      charTokens = new int[]{350, 0, 0, 0, 351, 352, 0, 0, 0, 353, 354, 0, 355, 0, 356, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 357, 358, 359, 0};
      keywords = new IntegerValueMap();
      keywords.putInt("abstract", 300);
      keywords.putInt("boolean", 301);
      keywords.putInt("break", 302);
      keywords.putInt("byte", 303);
      keywords.putInt("case", 304);
      keywords.putInt("catch", 305);
      keywords.putInt("char", 306);
      keywords.putInt("class", 307);
      keywords.putInt("const", 308);
      keywords.putInt("continue", 309);
      keywords.putInt("default", 310);
      keywords.putInt("do", 311);
      keywords.putInt("double", 312);
      keywords.putInt("else", 313);
      keywords.putInt("extends", 314);
      keywords.putInt("false", 411);
      keywords.putInt("final", 315);
      keywords.putInt("finally", 316);
      keywords.putInt("float", 317);
      keywords.putInt("for", 318);
      keywords.putInt("goto", 319);
      keywords.putInt("if", 320);
      keywords.putInt("implements", 321);
      keywords.putInt("import", 322);
      keywords.putInt("instanceof", 323);
      keywords.putInt("int", 324);
      keywords.putInt("interface", 325);
      keywords.putInt("long", 326);
      keywords.putInt("native", 327);
      keywords.putInt("new", 328);
      keywords.putInt("null", 412);
      keywords.putInt("package", 329);
      keywords.putInt("private", 330);
      keywords.putInt("protected", 331);
      keywords.putInt("public", 332);
      keywords.putInt("return", 333);
      keywords.putInt("short", 334);
      keywords.putInt("static", 335);
      keywords.putInt("strictfp", 347);
      keywords.putInt("super", 336);
      keywords.putInt("switch", 337);
      keywords.putInt("synchronized", 338);
      keywords.putInt("this", 339);
      keywords.putInt("throw", 340);
      keywords.putInt("throws", 341);
      keywords.putInt("transient", 342);
      keywords.putInt("true", 410);
      keywords.putInt("try", 343);
      keywords.putInt("void", 344);
      keywords.putInt("volatile", 345);
      keywords.putInt("while", 346);
   }
}
