package com.peltevio.mobileasset.response;

/**
 * POJO class for holding LoginToDatabase response details.
 */
public class LoginToDatabaseResponse extends BaseResponse {
	/**
	 * A primitive int that reads 0 when never set; the codes it carries are not defined in this
	 * class.
	 */
	private int loginToDatabaseResult;
	/**
	 * Null until set; not filled in from the result code.
	 */
	private String databaseName;
	/**
	 * Gets the loginToDatabaseResult from this LoginToDatabaseResponse instance
	 * 
	 * @return loginToDatabaseResult
	 */
	public int getLoginToDatabaseResult() {
		return loginToDatabaseResult;
	}
	/**
	 * Gets the databaseName from this LoginToDatabaseResponse instance
	 * 
	 * @return databaseName
	 */
    public String getDatabaseName() {
        return databaseName;
    }
    /**
     * Sets the loginToDatabaseResult of this LoginToDatabaseResponse instance
     * 
     * @param loginToDatabaseResult
     *            the loginToDatabaseResult to set
     */
	public void setLoginToDatabaseResult(int loginToDatabaseResult) {
		this.loginToDatabaseResult = loginToDatabaseResult;
	}
	/**
	 * Sets the databaseName of this LoginToDatabaseResponse instance
	 * 
	 * @param databaseName
	 *            the databaseName to set
	 */
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }
}
