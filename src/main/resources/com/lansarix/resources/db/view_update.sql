-- employee_info_view
CREATE OR REPLACE VIEW `employee_info_view` AS SELECT `e`.`id` AS `id`, `e`.`empid` AS `empid`, CONCAT(`e`.`lastname`, ', ', `e`.`firstname`, ' ', IFNULL(`e`.`middlename`, '')) AS `empname`, `e`.`positionid` AS `position`, `e`.`present_address` AS `present_address`, `e`.`provincial_address` AS `provincial_address`, DATE_FORMAT(`e`.`birthday`, '%M %d, %Y') AS `birthday`, `e`.`birthplace` AS `birthplace`, `e`.`civil_status` AS `civil_status`, IF(`e`.`sex` = 0, 'Male', IF(`e`.`sex` = 1, 'Female', NULL)) AS `sex`, `e`.`citizenship` AS `citizenship`, `e`.`religion` AS `religion`, `e`.`height` AS `height`, `e`.`weight` AS `weight`, `e`.`email` AS `email`, `e`.`contact` AS `contact`, `e`.`contact_person` AS `contact_person` FROM `employees_tbl` `e`;

-- posted_emp_view
CREATE OR REPLACE VIEW `posted_emp_view` AS SELECT `pst`.`empid` AS `empid`, `pst`.`dmid` AS `dmid`, `pst`.`empstatus` AS `empstatus`, `pst`.`pay_freq` AS `pay_freq` FROM `posting_tbl` `pst`;

-- posting_attendance_view
CREATE OR REPLACE VIEW `posting_attendance_view` AS SELECT `att`.`empid` AS `empid`, `att`.`dmid` AS `dmid`, MIN(`att`.`date`) AS `MinDate`, MAX(`att`.`date`) AS `MaxDate`, SUM(`att`.`total_days`) AS `TotalDays` FROM `attendance_tbl` `att` GROUP BY `att`.`empid`, `att`.`dmid`;
