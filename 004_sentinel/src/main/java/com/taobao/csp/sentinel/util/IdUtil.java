/*
 * Shortens a dotted identifier by dropping package-like prefixes while keeping its parenthesis and
 * comma structure. IdLexer splits the string into words and single-character delimiters. truncate
 * keeps only the last non-dot word before each '(', ')' or ','.
 */
package com.taobao.csp.sentinel.util;

public class IdUtil {

    /**
     * For "a.b.C(x.Y,z.W)" this gives "C(Y,W)". Input with none of those three delimiters yields
     * an empty string.
     */
    public static String truncate(String id) {
        IdLexer lexer = new IdLexer(id);
        StringBuilder sb = new StringBuilder();
        String r = null;
        String temp = "";
        while ((r = lexer.nextToken()) != null) {
            if (r.equals("(") || r.equals(")") || r.equals(",")) {
                sb.append(temp).append(r);
                temp = "";
            }
            else if (!r.equals(".")) {
                temp = r;
            }
        }
        return sb.toString();

    }

    private static class IdLexer {

        private String id;
        private int    idx = 0;

        public IdLexer(String id) {
            this.id = id;
        }

        /**
         * When positioned on a delimiter, returns that one character. Otherwise returns the word
         * up to the next delimiter without consuming that delimiter. Text after the last delimiter
         * is never returned, and null signals the end.
         */
        public String nextToken() {
            int oldIdx = idx;
            String result = null;
            while (idx != id.length()) {
                char curChar = id.charAt(idx);
                if (curChar == '.' || curChar == '(' || curChar == ')' || curChar == ',') {
                    if (idx == oldIdx) {
                        result = String.valueOf(curChar);
                        idx++;
                    }
                    else {
                        result = id.substring(oldIdx, idx);
                    }
                    break;
                }
                idx++;
            }
            return result;
        }
    }

    /**
     * Prints each token of a sample service id, then its truncated form,
     * "HelloWorldService:sayHello()".
     */
    public static void main(String[] args) {
        String sample = "com.taobao.hsf.test.service.HelloWorldService:sayHello()";
        IdLexer idLexer = new IdLexer(sample);
        String r = null;
        while ((r = idLexer.nextToken()) != null) {
            System.out.println(r);
        }

        System.out.println(truncate(sample));
    }
}
