/*
 * Holds the result of an AR operation as a code and a message, both fixed at construction. Each
 * code carries a stable integer, for example NETWORK_ERROR is 3 and UNKNOWN is 10, and no constant
 * takes the values 7 to 9.
 */
package jp.obnotia.vamp.ar;

/**
 * AR APIの結果を公開するクラスです。
 */
public final class ArResult {

  private ResultCode code;
  private String message;


  public ArResult(ResultCode code, String message) {
    this.code = code;
    this.message = message;
  }


  /**
   * 結果のコードを提供します。
   */
  public enum ResultCode {
    NO_ERROR(0),
    CLOSE(1),
    OPEN_LINK(2),
    NETWORK_ERROR(3),
    INVALID_PARAMETER(4),
    CACHE_SERVICE_ERROR(5),
    PERMISSION_ERROR(6),
    UNKNOWN(10);


    private final int value;


    ResultCode(int value) {
      this.value = value;
    }


    /**
     * Returns the fixed integer given to the constant, not its ordinal, so UNKNOWN gives 10 even
     * though it is eighth.
     */
    public int getInt() {
      return value;
    }
  }


  /**
   * 結果のコードを取得します。
   * @return 結果のコード
   */
  public ResultCode getCode() {
    return this.code;
  }


  /**
   * 結果のメッセージを取得します。
   * @return 結果のメッセージ
   */
  public String getMessage() {
    return this.message;
  }
}
