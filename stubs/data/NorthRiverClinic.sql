-- company: North River Clinic
-- group: 2 Health Services
-- filter: 1 All Sites
-- Users: admin / admin123 (every privilege, all sites; also in HarborLogistics), tech / tech123 (every
-- privilege, all sites). Passwords as the device keeps them.

INSERT INTO parms (default_site_id, to_site_id, allow_negative, audit_on, print_labels, print_text, linking_on, edit_asset_type_fields, allow_duplicate_sn, pc_current_culture, sync_date, due_date_on_next_week_day, checkout_use_week_days, reservation_on, max_pictures, require_signature, decimal_places, prompt_upload_time, prompt_full_sync_time)
VALUES (1, 2, 0, 1, 1, 1, 0, 1, 1, 'en-US', '2025-03-01 08:00:00', 1, 1, 0, 2, 'no', 2, 60, 480);

INSERT INTO users (user_id, user_logon, password) VALUES (1, 'admin', ',#kKsbdf');
INSERT INTO users (user_id, user_logon, password) VALUES (2, 'tech', 'G+6Cbdf');

INSERT INTO user_privileges (user_id, security_code) VALUES
(1, 'new_asset'), (1, 'edit_asset'), (1, 'move'), (1, 'checkout'), (1, 'checkin'), (1, 'dispose'), (1, 'audit'),
(1, 'grant_audit'), (1, 'maint'), (1, 'maintenance'), (1, 'upload'), (1, 'new_location'), (1, 'new_asset_type'),
(1, 'new_employee'), (1, 'new_manufacturer'), (1, 'new_department'), (1, 'new_customer'), (1, 'new_vendor'),
(1, 'edit_asset_type'), (1, 'edit_employee'), (1, 'edit_department'), (1, 'edit_customer'), (1, 'edit_vendor'),
(1, 'edit_manufacturer'), (1, 'edit_location'), (1, 'edit_site'),
(2, 'new_asset'), (2, 'edit_asset'), (2, 'move'), (2, 'checkout'), (2, 'checkin'), (2, 'dispose'), (2, 'audit'),
(2, 'grant_audit'), (2, 'maint'), (2, 'maintenance'), (2, 'upload'), (2, 'new_location'), (2, 'new_asset_type'),
(2, 'new_employee'), (2, 'new_manufacturer'), (2, 'new_department'), (2, 'new_customer'), (2, 'new_vendor'),
(2, 'edit_asset_type'), (2, 'edit_location');

INSERT INTO user_site (user_id, site_id) VALUES (1, 0), (2, 0);

INSERT INTO sites (site_id, site_name) VALUES (1, 'North River Hospital'), (2, 'Eastside Clinic');

INSERT INTO locations (location_id, location_code, site_id, guid, sync_status) VALUES
(1, 'WARD-2', 1, '6e1f9b20-0001-4b00-9000-000000000001', 0),
(2, 'RADIOLOGY', 1, '6e1f9b20-0001-4b00-9000-000000000002', 0),
(3, 'EC-STORE', 2, '6e1f9b20-0001-4b00-9000-000000000003', 0);

INSERT INTO manufacturers (manufacturer_id, manufacturer_name, guid, sync_status) VALUES
(1, 'Medora Devices', '6e1f9b20-0002-4b00-9000-000000000001', 0),
(2, 'Rollwell Mobility', '6e1f9b20-0002-4b00-9000-000000000002', 0);

INSERT INTO suppliers (supplier_id, supplier_name, supplier_number, lead_time, guid, sync_status) VALUES
(1, 'CareSource Distribution', 'S-10', 2880, '6e1f9b20-0003-4b00-9000-000000000001', 0);

INSERT INTO items (item_id, item_number, item_description, class, category, manufacturer_id, model_no, check_out_duration, supplier_id, lead_time, guid, sync_status) VALUES
(1, 'PUMP-IV', 'Infusion pump', 'Medical Devices', 'Infusion', 1, 'MD-IV7', 4320, 1, 2880, '6e1f9b20-0004-4b00-9000-000000000001', 0),
(2, 'WHEELCHAIR', 'Wheelchair', 'Mobility', 'Patient Transport', 2, 'RW-S2', 1440, 1, 2880, '6e1f9b20-0004-4b00-9000-000000000002', 0);

INSERT INTO customers (customer_id, customer_number, customer_name, guid, sync_status) VALUES
(1, 'P-2001', 'Home Care Team', '6e1f9b20-0005-4b00-9000-000000000001', 0);

INSERT INTO employees (employee_id, employee_number, first_name, last_name, guid, sync_status) VALUES
(1, 'N-01', 'Dana', 'Fischer', '6e1f9b20-0006-4b00-9000-000000000001', 0),
(2, 'N-02', 'Eli', 'Moreau', '6e1f9b20-0006-4b00-9000-000000000002', 0);

INSERT INTO departments (department_id, department_code, department_name, guid, sync_status) VALUES
(1, 'NURS', 'Nursing', '6e1f9b20-0007-4b00-9000-000000000001', 0),
(2, 'BIOMED', 'Biomedical Engineering', '6e1f9b20-0007-4b00-9000-000000000002', 0);

INSERT INTO condition (condition_id, description) VALUES (1, 'New'), (2, 'In service'), (3, 'Needs repair');

INSERT INTO dispose_reason (dispose_reason_id, reason_text) VALUES (1, 'Failed safety test'), (2, 'Replaced');

INSERT INTO notes (note_id, table_name, note_date, note_text, note_user_id, guid, sync_status) VALUES
(1, 'maintenance_types', '2024-10-01 08:00:00', 'Electrical safety test', 1, '6e1f9b20-0008-4b00-9000-000000000001', 0),
(2, 'schedule', '2025-01-05 08:00:00', 'Annual calibration due', 1, '6e1f9b20-0008-4b00-9000-000000000002', 0);

INSERT INTO maintenance_types (maintenance_id, maint_shortname_desc, maint_note_id, date_updated, guid, sync_status) VALUES
(1, 'Safety test', 1, '2024-10-01 08:00:00', '6e1f9b20-0009-4b00-9000-000000000001', 0),
(2, 'Calibration', 0, '2024-10-01 08:00:00', '6e1f9b20-0009-4b00-9000-000000000002', 0);

INSERT INTO assets (asset_id, asset_tag, serial_number, location_id, audit_ind, item_number, item_id, customer_id, employee_id, department, department_id, parent_id, transact_as_whole, usrdeftext1, asset_description, manufacturer_id, model, supplier_id, checkout_duration, lead_time, condition_id, last_audit_date, guid, sync_status, has_picture) VALUES
(1, 'NR-100', 'IV7-0001', 1, 0, 'PUMP-IV', 1, 0, 0, 'NURS', 1, 0, 'F', 'Ward 2 pool', 'Infusion pump, ward 2', 1, 'MD-IV7', 1, 4320, 2880, 2, '2025-02-20 08:00:00', '6e1f9b20-0010-4b00-9000-000000000001', 0, 0),
(2, 'NR-101', 'IV7-0002', 2, 0, 'PUMP-IV', 1, 0, 0, 'BIOMED', 2, 0, 'F', NULL, 'Infusion pump, radiology', 1, 'MD-IV7', 1, 4320, 2880, 3, '2024-11-20 08:00:00', '6e1f9b20-0010-4b00-9000-000000000002', 0, 0),
(3, 'NR-200', 'RW-1200', 3, 0, 'WHEELCHAIR', 2, 0, 0, 'NURS', 1, 0, 'F', NULL, 'Wheelchair, Eastside store', 2, 'RW-S2', 1, 1440, 2880, 1, '2025-02-20 08:00:00', '6e1f9b20-0010-4b00-9000-000000000003', 0, 0);

INSERT INTO schedule (schedule_id, asset_id, maint_description, schedule_date, schedule_note_id) VALUES
(1, 2, 'Annual calibration', '2025-05-01 08:00:00', 2);

INSERT INTO grants (grant_id, name) VALUES (1, 'Regional Health Equipment Fund');
INSERT INTO grant_assets (grant_id, asset_id) VALUES (1, 1), (1, 2);

INSERT INTO print_template (print_template_id, print_template_name, print_template) VALUES
(1, 'Asset Tag', '^XA^FO20,20^A0N,24,24^FD#DESC#^FS^FO20,60^BY2^BCN,70,Y,N,N^FD#ASSETTAG#^FS^XZ'),
(2, 'Mobile Check In Receipt', '^XA^FO20,20^A0N,28,28^FDNorth River Clinic - Returned^FS^FO20,55^A0N,22,22^FD#DATENOW#^FS^LH0,90^FX *** END HEADER *** ^FS^FX *** START EACH ASSET *** ^FS^FO20,{y}^A0N,22,22^FD#ASSETTAG#  #ASSETDESC#^FS^FX *** END EACH ASSET *** ^FS^XZ'),
(3, 'Mobile Check Out Receipt', '^XA^FO20,20^A0N,28,28^FDNorth River Clinic - Issued^FS^FO20,55^A0N,22,22^FD#DATENOW#^FS^LH0,90^FX *** END HEADER *** ^FS^FX *** START EACH ASSET *** ^FS^FO20,{y}^A0N,22,22^FD#ASSETTAG#  #ASSETDESC#  due #DATEDUE#^FS^FX *** IF CUSTOMER *** ^FS^FO40,{y}^A0N,20,20^FDTo #CUSTOMERNAME#^FS^FX *** END IF CUSTOMER *** ^FS^FX *** IF EMPLOYEE *** ^FS^FO40,{y}^A0N,20,20^FDTo #EMPLOYEENAME#^FS^FX *** END IF EMPLOYEE *** ^FS^FX *** END EACH ASSET *** ^FS^XZ');

INSERT INTO custom_field_setting (table_name, field_name, visible, control, label, required, data_type, DCF_id, user_editable) VALUES
('assets', 'usrdeftext1', 'T', 'TextBox', 'Equipment pool', 0, 1, 0, 1),
('DCF', 'dcf_next_calibration', 'T', 'DatePicker', 'Next calibration', 0, 3, 1, 1);
INSERT INTO DCF (DCF_id, DCF_type_id, DCF_identifier_id) VALUES (1, 1, 0);
INSERT INTO DCF_value (DCF_value_id, asset_id, DCF_id, DCF_text_value, DCF_number_value, DCF_date_value, record_status, sync_status) VALUES
(1, 2, 1, NULL, NULL, '2025-05-01 00:00:00', 1, 0);
INSERT INTO custom_values (form_id, "order", custom_field, custom_value, "default") VALUES
(27, 1, 'usrdeftext1', 'Ward 2 pool', 1), (27, 2, 'usrdeftext1', 'Theatre pool', 0);

INSERT INTO labels (form_id, field, label, required, usrdef_allow_user_key_in_value) VALUES
('10200', 'new_asset', 'New Equipment', 'F', 'F'), ('10200', 'edit_asset', 'Edit Equipment', 'F', 'F'),
('10200', 'check_out', 'Issue', 'F', 'F'), ('10200', 'check_in', 'Return', 'F', 'F'),
('10201', 'asset_tag', 'Equipment Tag', 'T', 'F'), ('10201', 'serial_number', 'Serial No.', 'T', 'F');

INSERT INTO language_strings (msg_label, msg_text) VALUES
('MOBILEASSET_PPC_SEARCH_TITLE_ASSET', 'Search Equipment');
