-- company: Harbor Logistics
-- group: 1 Port Operations
-- filter: 1 All Sites
-- filter: 2 Main Warehouse
-- Users: admin / admin123 (every privilege, all sites; also in NorthRiverClinic), clerk / clerk123
-- (move, check-out, check-in, audit and upload; Main Warehouse only). Passwords as the device keeps them.

INSERT INTO parms (default_site_id, to_site_id, allow_negative, audit_on, print_labels, print_text, linking_on, edit_asset_type_fields, allow_duplicate_sn, pc_current_culture, sync_date, due_date_on_next_week_day, checkout_use_week_days, reservation_on, max_pictures, require_signature, decimal_places, prompt_upload_time, prompt_full_sync_time)
VALUES (1, 2, 0, 1, 1, 1, 1, 1, 0, 'en-US', '2025-03-01 08:00:00', 0, 0, 1, 3, 'ask', 2, 30, 240);

INSERT INTO users (user_id, user_logon, password) VALUES (1, 'admin', ',#kKsbdf');
INSERT INTO users (user_id, user_logon, password) VALUES (2, 'clerk', '6c+N[bdf');

INSERT INTO user_privileges (user_id, security_code) VALUES
(1, 'new_asset'), (1, 'edit_asset'), (1, 'move'), (1, 'checkout'), (1, 'checkin'), (1, 'dispose'), (1, 'audit'),
(1, 'grant_audit'), (1, 'maint'), (1, 'maintenance'), (1, 'upload'), (1, 'new_location'), (1, 'new_asset_type'),
(1, 'new_depreciation_class'), (1, 'new_employee'), (1, 'new_site'), (1, 'new_manufacturer'), (1, 'new_department'),
(1, 'new_customer'), (1, 'new_vendor'), (1, 'edit_asset_type'), (1, 'edit_employee'), (1, 'edit_department'),
(1, 'edit_customer'), (1, 'edit_vendor'), (1, 'edit_depreciation_class'), (1, 'edit_manufacturer'), (1, 'edit_location'),
(1, 'edit_site'), (1, 'edit_grant'),
(2, 'move'), (2, 'checkout'), (2, 'checkin'), (2, 'audit'), (2, 'upload');

INSERT INTO user_site (user_id, site_id) VALUES (1, 0), (2, 1);

INSERT INTO sites (site_id, site_name) VALUES (1, 'Main Warehouse'), (2, 'Harbor Yard'), (3, 'Downtown Office');

INSERT INTO locations (location_id, location_code, site_id, guid, sync_status) VALUES
(1, 'WH-A1', 1, '5d0e8a10-0001-4a00-8000-000000000001', 0),
(2, 'WH-B2', 1, '5d0e8a10-0001-4a00-8000-000000000002', 0),
(3, 'YARD-01', 2, '5d0e8a10-0001-4a00-8000-000000000003', 0),
(4, 'OFFICE-3F', 3, '5d0e8a10-0001-4a00-8000-000000000004', 0);

INSERT INTO manufacturers (manufacturer_id, manufacturer_name, guid, sync_status) VALUES
(1, 'Dalton Tools', '5d0e8a10-0002-4a00-8000-000000000001', 0),
(2, 'Keystone Electronics', '5d0e8a10-0002-4a00-8000-000000000002', 0),
(3, 'Orbis Vehicles', '5d0e8a10-0002-4a00-8000-000000000003', 0);

INSERT INTO suppliers (supplier_id, supplier_name, supplier_number, lead_time, guid, sync_status) VALUES
(1, 'Coastal Supply', 'V100', 1440, '5d0e8a10-0003-4a00-8000-000000000001', 0),
(2, 'Metro Parts', 'V200', 2880, '5d0e8a10-0003-4a00-8000-000000000002', 0);

-- check_out_duration and lead_time in minutes
INSERT INTO items (item_id, item_number, item_description, class, category, manufacturer_id, model_no, check_out_duration, supplier_id, lead_time, guid, sync_status) VALUES
(1, 'LAPTOP-15', 'Laptop 15 inch', 'Computers', 'IT Equipment', 2, 'KE-1500', 10080, 1, 1440, '5d0e8a10-0004-4a00-8000-000000000001', 0),
(2, 'DRILL-18V', 'Cordless drill 18V', 'Tools', 'Power Tools', 1, 'DT-18', 4320, 2, 2880, '5d0e8a10-0004-4a00-8000-000000000002', 0),
(3, 'FORKLIFT', 'Forklift 2.5 t', 'Vehicles', 'Heavy Equipment', 3, 'OV-25', 1440, 2, 2880, '5d0e8a10-0004-4a00-8000-000000000003', 0),
(4, 'DOCK-USB', 'USB docking station', 'Computers', 'IT Equipment', 2, 'KE-D4', 10080, 1, 1440, '5d0e8a10-0004-4a00-8000-000000000004', 0);

INSERT INTO customers (customer_id, customer_number, customer_name, guid, sync_status) VALUES
(1, 'C-1001', 'Bayside Builders', '5d0e8a10-0005-4a00-8000-000000000001', 0),
(2, 'C-1002', 'Pier 9 Events', '5d0e8a10-0005-4a00-8000-000000000002', 0);

INSERT INTO employees (employee_id, employee_number, first_name, last_name, guid, sync_status) VALUES
(1, 'E-100', 'Ana', 'Lopez', '5d0e8a10-0006-4a00-8000-000000000001', 0),
(2, 'E-101', 'Ben', 'Okafor', '5d0e8a10-0006-4a00-8000-000000000002', 0),
(3, 'E-102', 'Chen', 'Wei', '5d0e8a10-0006-4a00-8000-000000000003', 0);

INSERT INTO departments (department_id, department_code, department_name, guid, sync_status) VALUES
(1, 'OPS', 'Operations', '5d0e8a10-0007-4a00-8000-000000000001', 0),
(2, 'IT', 'Information Technology', '5d0e8a10-0007-4a00-8000-000000000002', 0),
(3, 'MNT', 'Maintenance', '5d0e8a10-0007-4a00-8000-000000000003', 0);

INSERT INTO condition (condition_id, description) VALUES (1, 'New'), (2, 'Good'), (3, 'Fair'), (4, 'Damaged');

INSERT INTO dispose_reason (dispose_reason_id, reason_text) VALUES (1, 'Broken beyond repair'), (2, 'Sold'), (3, 'Lost');

INSERT INTO notes (note_id, table_name, note_date, note_text, note_user_id, guid, sync_status) VALUES
(1, 'maintenance_types', '2024-11-02 09:00:00', 'Visual and safety inspection', 1, '5d0e8a10-0008-4a00-8000-000000000001', 0),
(2, 'maintenance_types', '2024-11-02 09:00:00', 'Replace the battery pack', 1, '5d0e8a10-0008-4a00-8000-000000000002', 0),
(3, 'maintenance_types', '2024-11-02 09:00:00', 'Engine oil and filter', 1, '5d0e8a10-0008-4a00-8000-000000000003', 0),
(4, 'schedule', '2025-01-10 09:00:00', 'Check forks and mast chains', 1, '5d0e8a10-0008-4a00-8000-000000000004', 0),
(5, 'schedule', '2025-01-10 09:00:00', 'Battery holds less than an hour', 1, '5d0e8a10-0008-4a00-8000-000000000005', 0);

INSERT INTO maintenance_types (maintenance_id, maint_shortname_desc, maint_note_id, date_updated, guid, sync_status) VALUES
(1, 'Inspection', 1, '2024-11-02 09:00:00', '5d0e8a10-0009-4a00-8000-000000000001', 0),
(2, 'Battery replacement', 2, '2024-11-02 09:00:00', '5d0e8a10-0009-4a00-8000-000000000002', 0),
(3, 'Oil change', 3, '2024-11-02 09:00:00', '5d0e8a10-0009-4a00-8000-000000000003', 0);

-- usrdeftext1 (Colour), usrdefnumber1 (Warranty years) and usrdefdate1 (Warranty ends) are the static custom fields.
INSERT INTO assets (asset_id, asset_tag, serial_number, location_id, audit_ind, item_number, item_id, customer_id, employee_id, department, department_id, parent_id, transact_as_whole, usrdefdate1, usrdefnumber1, usrdeftext1, asset_description, manufacturer_id, model, supplier_id, checkout_duration, lead_time, condition_id, last_audit_date, guid, sync_status, has_picture) VALUES
(1, 'HL-0001', 'SN-LAP-001', 1, 0, 'LAPTOP-15', 1, 0, 0, 'IT', 2, 0, 'F', '2026-12-31 00:00:00', '3', 'Blue', 'Laptop for the warehouse office', 2, 'KE-1500', 1, 10080, 1440, 2, '2025-01-15 10:00:00', '5d0e8a10-0010-4a00-8000-000000000001', 0, 1),
(2, 'HL-0002', 'SN-DRL-002', 2, 0, 'DRILL-18V', 2, 0, 1, 'MNT', 3, 0, 'F', NULL, NULL, 'Red', 'Cordless drill, bay B', 1, 'DT-18', 2, 4320, 2880, 2, '2025-01-15 10:00:00', '5d0e8a10-0010-4a00-8000-000000000002', 0, 0),
(3, 'HL-0003', 'SN-FRK-003', 3, 0, 'FORKLIFT', 3, 0, 0, 'OPS', 1, 0, 'F', '2027-06-30 00:00:00', '5', NULL, 'Yard forklift', 3, 'OV-25', 2, 1440, 2880, 3, '2024-12-01 10:00:00', '5d0e8a10-0010-4a00-8000-000000000003', 0, 1),
(4, 'HL-0004', 'SN-LAP-004', 4, 0, 'LAPTOP-15', 1, 0, 0, 'IT', 2, 0, 'T', NULL, NULL, 'Yellow', 'Office laptop with dock', 2, 'KE-1500', 1, 10080, 1440, 1, '2025-02-01 10:00:00', '5d0e8a10-0010-4a00-8000-000000000004', 0, 0),
(5, 'HL-0005', 'SN-DCK-005', 4, 0, 'DOCK-USB', 4, 0, 0, 'IT', 2, 4, 'F', NULL, NULL, NULL, 'Docking station of HL-0004', 2, 'KE-D4', 1, 10080, 1440, 1, '2025-02-01 10:00:00', '5d0e8a10-0010-4a00-8000-000000000005', 0, 0),
(6, 'HL-0006', 'SN-DRL-006', 1, 0, 'DRILL-18V', 2, 0, 0, 'MNT', 3, 0, 'F', NULL, NULL, NULL, 'Spare cordless drill', 1, 'DT-18', 2, 4320, 2880, 1, '2025-01-15 10:00:00', '5d0e8a10-0010-4a00-8000-000000000006', 0, 0);

-- The pictures stay on the server (GetPicture); the device database gets the rows with an empty picture.
INSERT INTO asset_picture (picture_id, picture, asset_id, picture_position, file_name, record_status, sync_status, guid, form_type, trans_guid) VALUES
(1, X'89504E470D0A1A0A0000000D494844520000002000000018080200000014316863000000244944415478DA6390CB3B4153C4306AC1A805A3168C5A306AC1A805A3168C5A30342C0000EABCFC2EC909BB040000000049454E44AE426082', 1, 1, 'HL-0001-front.png', 1, 0, '5d0e8a10-0011-4a00-8000-000000000001', 'asset', NULL),
(2, X'89504E470D0A1A0A0000000D494844520000002000000018080200000014316863000000244944415478DA633811254753C4306AC1A805A3168C5A306AC1A805A3168C5A30342C00000708C02E4F22E7F10000000049454E44AE426082', 3, 1, 'HL-0003-side.png', 1, 0, '5d0e8a10-0011-4a00-8000-000000000002', 'asset', NULL);

-- na_reason_id 1: checked out, 2: reserved
INSERT INTO asset_availability (rec_id, asset_id, start_date, end_date, customer_id, employee_id, na_reason_id, reservation_id, reservation_number) VALUES
(1, 2, '2025-03-01 08:00:00', '2025-03-04 08:00:00', 0, 1, 1, 0, NULL),
(2, 6, '2030-09-01 08:00:00', '2030-09-05 17:00:00', 1, 0, 2, 501, 'R-501');

INSERT INTO trans (asset_id, trans_date, trans_type, location_id, customer_id, employee_id, user_id, due_date, dispose_reason_id, condition_id, maint_complete, maint_note_id, guid, sync_status, schedule_id, reservation_id, signature_id, other_id, other_location_id) VALUES
(2, '2025-03-01 08:00:00', 350, 2, 0, 1, 1, '2025-03-04 08:00:00', 0, 2, 0, 0, '5d0e8a10-0012-4a00-8000-000000000001', 0, 0, 0, 0, NULL, 0);

INSERT INTO schedule (schedule_id, asset_id, maint_description, schedule_date, schedule_note_id) VALUES
(1, 3, 'Quarterly forklift inspection', '2025-06-30 09:00:00', 4),
(2, 2, 'Battery check', '2025-04-15 09:00:00', 5);

INSERT INTO grants (grant_id, name) VALUES (1, 'City Safety Grant 2024'), (2, 'Port Modernisation Fund');
INSERT INTO grant_assets (grant_id, asset_id) VALUES (1, 1), (1, 2), (2, 3), (2, 6);
INSERT INTO grant_audit (grant_id, audit_date, sync_status) VALUES (1, '2024-12-31 00:00:00', 0);

INSERT INTO print_template (print_template_id, print_template_name, print_template) VALUES
(1, 'Asset Tag', '^XA^FO30,30^A0N,28,28^FD#DESC#^FS^FO30,70^BY2^BCN,80,Y,N,N^FD#ASSETTAG#^FS^XZ'),
(2, 'Mobile Check In Receipt', '^XA^FO20,20^A0N,28,28^FDHarbor Logistics - Check In^FS^FO20,55^A0N,22,22^FD#DATENOW#^FS^LH0,90^FX *** END HEADER *** ^FS^FX *** START EACH ASSET *** ^FS^FO20,{y}^A0N,22,22^FD#ASSETTAG#  #ASSETDESC#^FS^FX *** END EACH ASSET *** ^FS^XZ'),
(3, 'Mobile Check Out Receipt', '^XA^FO20,20^A0N,28,28^FDHarbor Logistics - Check Out^FS^FO20,55^A0N,22,22^FD#DATENOW#^FS^LH0,90^FX *** END HEADER *** ^FS^FX *** START EACH ASSET *** ^FS^FO20,{y}^A0N,22,22^FD#ASSETTAG#  #ASSETDESC#  SN #SERIALNUMBER#  due #DATEDUE#^FS^FX *** IF CUSTOMER *** ^FS^FO40,{y}^A0N,20,20^FDCustomer #CUSTOMERNUMBER# #CUSTOMERNAME#^FS^FX *** END IF CUSTOMER *** ^FS^FX *** IF EMPLOYEE *** ^FS^FO40,{y}^A0N,20,20^FDEmployee #EMPLOYEENUMBER# #EMPLOYEENAME#^FS^FX *** END IF EMPLOYEE *** ^FS^FX *** END EACH ASSET *** ^FS^XZ');

-- Custom fields. Static (DCF_id 0): asset columns. Dynamic: DCF type 1 for every asset type, type 2 through DCF_item.
INSERT INTO custom_field_setting (table_name, field_name, visible, control, label, required, data_type, DCF_id, user_editable) VALUES
('assets', 'usrdeftext1', 'T', 'TextBox', 'Colour', 0, 1, 0, 1),
('assets', 'usrdefnumber1', 'T', 'TextBox', 'Warranty years', 0, 2, 0, 0),
('assets', 'usrdefdate1', 'T', 'DatePicker', 'Warranty ends', 0, 3, 0, 1),
('DCF', 'dcf_cost_centre', 'T', 'TextBox', 'Cost centre', 0, 1, 1, 1),
('DCF', 'dcf_purchase_price', 'T', 'TextBox', 'Purchase price', 0, 2, 2, 0),
('DCF', 'dcf_ram_gb', 'T', 'TextBox', 'RAM (GB)', 0, 2, 3, 1),
('DCF', 'dcf_last_service', 'T', 'DatePicker', 'Last service', 0, 3, 4, 1);
INSERT INTO DCF (DCF_id, DCF_type_id, DCF_identifier_id) VALUES (1, 1, 0), (2, 1, 0), (3, 2, 1), (4, 2, 3);
INSERT INTO DCF_item (DCF_id, item_id, position) VALUES (3, 1, 1), (1, 1, 2), (4, 3, 1);
INSERT INTO DCF_value (DCF_value_id, asset_id, DCF_id, DCF_text_value, DCF_number_value, DCF_date_value, record_status, sync_status) VALUES
(1, 1, 1, 'CC-200', NULL, NULL, 1, 0),
(2, 1, 3, NULL, '16', NULL, 1, 0),
(3, 3, 4, NULL, NULL, '2025-02-10 00:00:00', 1, 0),
(4, 3, 2, NULL, '24500', NULL, 1, 0);
-- Look-up values: static fields by field name (form 27 holds the defaults), dynamic ones by DCF id.
INSERT INTO custom_values (form_id, "order", custom_field, custom_value, "default") VALUES
(27, 1, 'usrdeftext1', 'Blue', 1), (27, 2, 'usrdeftext1', 'Red', 0), (27, 3, 'usrdeftext1', 'Yellow', 0),
(1, 1, 'DCF', 'CC-100', 0), (1, 2, 'DCF', 'CC-200', 1), (1, 3, 'DCF', 'CC-300', 0),
(3, 1, 'DCF', '8', 0), (3, 2, 'DCF', '16', 1), (3, 3, 'DCF', '32', 0);

-- Labels (key field_formid); required 'T' makes a field mandatory.
INSERT INTO labels (form_id, field, label, required, usrdef_allow_user_key_in_value) VALUES
('10200', 'new_asset', 'Add Asset', 'F', 'F'), ('10200', 'edit_asset', 'Edit Asset', 'F', 'F'), ('10200', 'move', 'Move', 'F', 'F'),
('10200', 'check_out', 'Check Out', 'F', 'F'), ('10200', 'check_in', 'Check In', 'F', 'F'), ('10200', 'dispose', 'Dispose', 'F', 'F'),
('10200', 'audit', 'Audit', 'F', 'F'), ('10200', 'funding_audit', 'Grant Audit', 'F', 'F'), ('10200', 'maintenance', 'Maintenance', 'F', 'F'),
('10201', 'asset_tag', 'Asset Tag', 'T', 'F'), ('10201', 'item_number', 'Asset Type', 'F', 'F'), ('10201', 'desc', 'Description', 'F', 'F'),
('10201', 'site_name', 'Site', 'F', 'F'), ('10201', 'location', 'Location', 'F', 'F'), ('10201', 'serial_number', 'Serial No.', 'F', 'F'),
('10201', 'department', 'Department', 'F', 'F'), ('10201', 'checkout_duration', 'Check-out Length', 'F', 'F'), ('10201', 'lead_time', 'Lead Time', 'F', 'F'),
('10202', 'class_name', 'Class', 'F', 'F'), ('10202', 'category', 'Category', 'F', 'F'), ('10202', 'manufacturer', 'Manufacturer', 'F', 'F'),
('10202', 'model', 'Model', 'F', 'F'), ('10202', 'supplier_number', 'Vendor No.', 'F', 'F'), ('10202', 'condition', 'Condition', 'F', 'F'),
('10202', 'asset_contains', 'Contains', 'F', 'F'), ('10202', 'checkout_duration', 'Check-out Length', 'F', 'F'), ('10202', 'lead_time', 'Lead Time', 'F', 'F'),
('10205', 'customer', 'Customer', 'F', 'F'), ('10205', 'employee', 'Employee', 'F', 'F'),
('10205', 'quick_checkout', 'Quick Check Out', 'F', 'F'), ('10205', 'advanced_checkout', 'Advanced Check Out', 'F', 'F'),
('10205', 'quick_checkin', 'Quick Check In', 'F', 'F'), ('10205', 'advanced_checkin', 'Advanced Check In', 'F', 'F');

INSERT INTO language_strings (msg_label, msg_text) VALUES
('MOBILEASSET_PPC_SEARCH_TITLE_ASSET', 'Search Assets'),
('MOBILEASSET_PPC_SEARCH_COLUMNHEADER_ASSET_TAG', 'Asset Tag'),
('MOBILEASSET_PPC_SEARCH_COLUMNHEADER_LOC', 'Location'),
('MOBILEASSET_PPC_SEARCH_TITLE_EMPLOYEE', 'Employees'),
('MOBILEASSET_PPC_SEARCH_TITLE_CUSTOMER', 'Customers'),
('MOBILEASSET_PPC_UPDATE_SUCCESS', 'The asset has been updated.');

-- for filter 2:
-- Main Warehouse: the assets at the sites of the Main Warehouse and what hangs on them.
DELETE FROM assets WHERE location_id NOT IN (SELECT location_id FROM locations WHERE site_id = 1);
DELETE FROM asset_picture WHERE asset_id NOT IN (SELECT asset_id FROM assets);
DELETE FROM DCF_value WHERE asset_id NOT IN (SELECT asset_id FROM assets);
DELETE FROM asset_availability WHERE asset_id NOT IN (SELECT asset_id FROM assets);
DELETE FROM trans WHERE asset_id NOT IN (SELECT asset_id FROM assets);
DELETE FROM schedule WHERE asset_id NOT IN (SELECT asset_id FROM assets);
DELETE FROM grant_assets WHERE asset_id NOT IN (SELECT asset_id FROM assets);
