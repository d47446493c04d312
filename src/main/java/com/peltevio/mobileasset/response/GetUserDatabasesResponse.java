package com.peltevio.mobileasset.response;

import com.peltevio.mobileasset.model.Company;

import java.util.ArrayList;

/**
 * POJO class for holding GetUserDatabases response details. The list is created with the first
 * company, so it stays null when the answer names none (an invalid login).
 */
public class GetUserDatabasesResponse extends BaseResponse {
	private ArrayList<Company> companyList;

	public ArrayList<Company> getCompanyList() {
		return companyList;
	}

	public void addCompany(Company company) {
		if (companyList == null) {
			companyList = new ArrayList<Company>();
		}
		companyList.add(company);
	}
}
