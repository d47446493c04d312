-- The device database: every table and column the app reads or writes. The asset server builds the
-- downloaded SQLite file from this schema and a company's data. Ids are INTEGER (new rows on the
-- device take negative ids), dates are TEXT 'yyyy-MM-dd HH:mm:ss', sync_status 1 marks a row for upload.
CREATE TABLE parms (default_site_id INTEGER, to_site_id INTEGER, allow_negative INTEGER, audit_on INTEGER, print_labels INTEGER, print_text INTEGER, linking_on INTEGER, edit_asset_type_fields INTEGER, allow_duplicate_sn INTEGER, pc_current_culture TEXT, sync_date TEXT, due_date_on_next_week_day INTEGER, checkout_use_week_days INTEGER, reservation_on INTEGER, max_pictures INTEGER, require_signature TEXT, decimal_places INTEGER, prompt_upload_time INTEGER, prompt_full_sync_time INTEGER);
CREATE TABLE users (user_id INTEGER, user_logon TEXT, password TEXT);
CREATE TABLE user_privileges (user_id INTEGER, security_code TEXT);
CREATE TABLE user_site (user_id INTEGER, site_id INTEGER);
CREATE TABLE sites (site_id INTEGER, site_name TEXT);
CREATE TABLE locations (location_id INTEGER, location_code TEXT, site_id INTEGER, guid TEXT, sync_status INTEGER);
CREATE TABLE assets (asset_id INTEGER, asset_tag TEXT, serial_number TEXT, location_id INTEGER, audit_ind INTEGER, item_number TEXT, item_id INTEGER, customer_id INTEGER, employee_id INTEGER, department TEXT, department_id INTEGER, parent_id INTEGER, transact_as_whole TEXT, usrdefdate1 TEXT, usrdefdate2 TEXT, usrdefdate3 TEXT, usrdefdate4 TEXT, usrdefdate5 TEXT, usrdefnumber1 TEXT, usrdefnumber2 TEXT, usrdefnumber3 TEXT, usrdefnumber4 TEXT, usrdefnumber5 TEXT, usrdeftext1 TEXT, usrdeftext2 TEXT, usrdeftext3 TEXT, usrdeftext4 TEXT, usrdeftext5 TEXT, usrdeftext6 TEXT, usrdeftext7 TEXT, usrdeftext8 TEXT, usrdeftext9 TEXT, usrdeftext10 TEXT, asset_description TEXT, manufacturer_id INTEGER, model TEXT, supplier_id INTEGER, checkout_duration INTEGER, lead_time INTEGER, condition_id INTEGER, last_audit_date TEXT, guid TEXT, sync_status INTEGER, has_picture INTEGER);
CREATE TABLE asset_edit_history (transaction_id INTEGER, asset_id INTEGER, asset_tag TEXT, serial_number TEXT, location_id INTEGER, audit_ind INTEGER, item_number TEXT, item_id INTEGER, customer_id INTEGER, employee_id INTEGER, department TEXT, department_id INTEGER, parent_id INTEGER, transact_as_whole TEXT, usrdefdate1 TEXT, usrdefdate2 TEXT, usrdefdate3 TEXT, usrdefdate4 TEXT, usrdefdate5 TEXT, usrdefnumber1 TEXT, usrdefnumber2 TEXT, usrdefnumber3 TEXT, usrdefnumber4 TEXT, usrdefnumber5 TEXT, usrdeftext1 TEXT, usrdeftext2 TEXT, usrdeftext3 TEXT, usrdeftext4 TEXT, usrdeftext5 TEXT, usrdeftext6 TEXT, usrdeftext7 TEXT, usrdeftext8 TEXT, usrdeftext9 TEXT, usrdeftext10 TEXT, asset_description TEXT, manufacturer_id INTEGER, model TEXT, supplier_id INTEGER, checkout_duration INTEGER, lead_time INTEGER, condition_id INTEGER, last_audit_date TEXT, guid TEXT, sync_status INTEGER);
CREATE TABLE asset_picture (picture_id INTEGER, picture BLOB, asset_id INTEGER, picture_position INTEGER, file_name TEXT, record_status INTEGER, sync_status INTEGER, guid TEXT, form_type TEXT, trans_guid TEXT);
CREATE TABLE asset_availability (rec_id INTEGER, asset_id INTEGER, start_date TEXT, end_date TEXT, customer_id INTEGER, employee_id INTEGER, na_reason_id INTEGER, reservation_id INTEGER, reservation_number TEXT);
CREATE TABLE trans (asset_id INTEGER, trans_date TEXT, trans_type INTEGER, location_id INTEGER, customer_id INTEGER, employee_id INTEGER, user_id INTEGER, due_date TEXT, dispose_reason_id INTEGER, condition_id INTEGER, maint_complete INTEGER, maint_note_id INTEGER, guid TEXT, sync_status INTEGER, schedule_id INTEGER, reservation_id INTEGER, signature_id INTEGER, other_id TEXT, other_location_id INTEGER);
CREATE TABLE signature (signature_id INTEGER, signature BLOB, signed_by TEXT, record_status INTEGER, sync_status INTEGER, guid TEXT);
CREATE TABLE notes (note_id INTEGER, table_name TEXT, note_date TEXT, note_text TEXT, note_user_id INTEGER, guid TEXT, sync_status INTEGER);
CREATE TABLE items (item_id INTEGER, item_number TEXT, item_description TEXT, class TEXT, category TEXT, manufacturer_id INTEGER, model_no TEXT, check_out_duration INTEGER, supplier_id INTEGER, lead_time INTEGER, guid TEXT, sync_status INTEGER);
CREATE TABLE manufacturers (manufacturer_id INTEGER, manufacturer_name TEXT, guid TEXT, sync_status INTEGER);
CREATE TABLE suppliers (supplier_id INTEGER, supplier_name TEXT, supplier_number TEXT, lead_time INTEGER, guid TEXT, sync_status INTEGER);
CREATE TABLE customers (customer_id INTEGER, customer_number TEXT, customer_name TEXT, guid TEXT, sync_status INTEGER);
CREATE TABLE employees (employee_id INTEGER, employee_number TEXT, first_name TEXT, last_name TEXT, guid TEXT, sync_status INTEGER);
CREATE TABLE departments (department_id INTEGER, department_code TEXT, department_name TEXT, guid TEXT, sync_status INTEGER);
CREATE TABLE condition (condition_id INTEGER, description TEXT);
CREATE TABLE dispose_reason (dispose_reason_id INTEGER, reason_text TEXT);
CREATE TABLE maintenance_types (maintenance_id INTEGER, maint_shortname_desc TEXT, maint_note_id INTEGER, date_updated TEXT, guid TEXT, sync_status INTEGER);
CREATE TABLE schedule (schedule_id INTEGER, asset_id INTEGER, maint_description TEXT, schedule_date TEXT, schedule_note_id INTEGER);
CREATE TABLE grants (grant_id INTEGER, name TEXT);
CREATE TABLE grant_assets (grant_id INTEGER, asset_id INTEGER);
CREATE TABLE grant_audit (grant_id INTEGER, audit_date TEXT, sync_status INTEGER);
CREATE TABLE print_template (print_template_id INTEGER, print_template_name TEXT, print_template TEXT);
CREATE TABLE DCF (DCF_id INTEGER, DCF_type_id INTEGER, DCF_identifier_id INTEGER);
CREATE TABLE DCF_item (DCF_id INTEGER, item_id INTEGER, position INTEGER);
CREATE TABLE DCF_value (DCF_value_id INTEGER, asset_id INTEGER, DCF_id INTEGER, DCF_text_value TEXT, DCF_number_value TEXT, DCF_date_value TEXT, record_status INTEGER, sync_status INTEGER);
CREATE TABLE custom_field_setting (table_name TEXT, field_name TEXT, visible TEXT, control TEXT, label TEXT, required INTEGER, data_type INTEGER, DCF_id INTEGER, user_editable INTEGER);
CREATE TABLE custom_values (form_id INTEGER, "order" INTEGER, custom_field TEXT, custom_value TEXT, "default" INTEGER);
CREATE TABLE labels (form_id TEXT, field TEXT, label TEXT, required TEXT, usrdef_allow_user_key_in_value TEXT);
CREATE TABLE language_strings (msg_label TEXT, msg_text TEXT);
